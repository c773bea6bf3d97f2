package se.teldetro.icoordinator.core.transport.file;

import java.io.File;

import se.teldetro.icoordinator.core.util.collection.StringArrayMap;

/**
 * Outcome of one transfer: flag, target file and tags, all set once from the builder.
 */
@Deprecated
public class TransferReceipt {

    private final boolean isTransferred;
    private final File file;
    private final StringArrayMap tags;

    TransferReceipt(final TransferReceipt$Builder builder) {
        isTransferred = builder.isTransferred;
        file = builder.file;
        // Tags are built from the builder when the receipt is constructed.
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
}
