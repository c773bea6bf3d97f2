/*
 * Immutable pair of a start offset and a maximum count for paging, where Long.MAX_VALUE means no
 * limit and the factories fill in the other side.
 */
package se.teldetro.icoordinator.core.util.collection;

public class OffsetLimit {

    public static final OffsetLimit EVERYTHING = new OffsetLimit(0, Long.MAX_VALUE);

    private final long offset;
    private final long limit;

    public OffsetLimit(long offset, long limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static OffsetLimit withOffset(long offset) {
        return new OffsetLimit(offset, Long.MAX_VALUE);
    }

    public static OffsetLimit withLimit(long limit) {
        return new OffsetLimit(0, limit);
    }

    public long offset() {
        return offset;
    }

    public long limit() {
        return limit;
    }

    @Override
    public String toString() {
        // For example offset 20 with limit 10 gives offset=20&limit=10, while withOffset(20) gives
        // just offset=20.
        return "offset=" + offset() + (limit() != Long.MAX_VALUE ? "&limit="+limit() : "");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OffsetLimit && offset() == ((OffsetLimit) other).offset() && limit() == ((OffsetLimit) other).limit();
    }

    @Override
    public int hashCode() {
        // Folds each long to an int the way Long.hashCode does, then combines the two with 31.
        return 31 * (int) (offset ^ (offset >>> 32)) + (int) (limit ^ (limit >>> 32));
    }

}
