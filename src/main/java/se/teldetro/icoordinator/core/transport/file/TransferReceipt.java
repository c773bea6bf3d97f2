/*
 * Immutable record of one transfer's outcome, target file and string tags, assembled through its
 * mutable Builder.
 */
package se.teldetro.icoordinator.core.transport.file;

import java.io.File;

import se.teldetro.icoordinator.core.util.collection.StringArrayMap;

@Deprecated
public class TransferReceipt {

    private final boolean isTransferred;
    private final File file;
    private final StringArrayMap tags;

    TransferReceipt(final TransferReceipt.Builder builder) {
        isTransferred = builder.isTransferred;
        file = builder.file;
        tags = builder.tags.build();
    }

    public boolean isTransferred() {
        return isTransferred;
    }

    public File file() {
        return file;
    }

    public String tag(String name) {
        return tags.get(name);
    }

    public StringArrayMap tags() {
        return tags;
    }

    /**
     * The fields are package-private so the constructor can read them directly, and one builder
     * can yield several receipts, as DownloadClient does when it switches isTransferred between
     * builds.
     */
    public static class Builder {
        boolean isTransferred;
        File file;
        final StringArrayMap.Builder tags = new StringArrayMap.Builder();

        public TransferReceipt.Builder isTransferred(boolean isTransferred) {
            this.isTransferred = isTransferred;
            return this;
        }

        public TransferReceipt.Builder file(final File file) {
            this.file = file;
            return this;
        }

        /**
         * Adds many entries at once through setMany, while tag below sets a single name to a
         * value.
         */
        public TransferReceipt.Builder tags(final String... pairs) {
            tags.setMany(pairs);
            return this;
        }

        public TransferReceipt.Builder tag(final String name, final String value) {
            tags.set(name, value);
            return this;
        }

        public TransferReceipt build() {
            return new TransferReceipt(this);
        }
    }
}
