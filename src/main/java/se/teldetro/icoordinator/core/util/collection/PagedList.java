/*
 * Holds one page of results: its entries, the offset to request next and whether more follow. A
 * null list becomes an empty one and a null hasMore becomes false, while nextOffset may stay null;
 * entries() hands out a read-only view, and equals compares all three parts.
 */
package se.teldetro.icoordinator.core.util.collection;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class PagedList<E> implements Iterable<E> {

    private final List<E> entries;
    private final Integer nextOffset;
    /**
     * Non-null after construction, so hasMore() can unbox it without a check.
     */
    private final Boolean hasMore;

    public PagedList(
            List<E> entries, Integer nextOffset, Boolean hasMore) {
        this.entries = entries == null ? Collections.<E>emptyList() : entries;
        this.nextOffset = nextOffset;
        this.hasMore = hasMore != null ? hasMore.booleanValue() : false;
    }

    public PagedList(List<E> entries) {
        this(entries, null, false);
    }

    public PagedList(E singleEntry) {
        // A null entry gives an empty page rather than a list holding null.
        this(singleEntry != null ? Collections.singletonList(singleEntry) : null, null, false);
    }

    public PagedList() {
        this((List<E>) null, null, false);
    }

    public Integer nextOffset() {
        return nextOffset;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public ImmutableList<E> entries() {
        return ImmutableList.seal(entries);
    }

    @Override
    public Iterator<E> iterator() {
        return entries.iterator();
    }

    @Override
    public boolean equals(Object other) {
        // The boxed hasMore values compare by reference here; this holds because boxing a boolean
        // yields Boolean.TRUE or Boolean.FALSE.
        return other instanceof PagedList
                && entries.equals(((PagedList) other).entries)
                && (nextOffset == null
                        ? ((PagedList) other).nextOffset == null
                        : nextOffset.equals(((PagedList) other).nextOffset))
                && hasMore == ((PagedList) other).hasMore;
    }

    @Override
    public String toString() {
        return "{" +
                "hasMore=" + hasMore +
                ", nextOffset=" + nextOffset +
                ", elements=" + entries +
                '}';
    }

}
