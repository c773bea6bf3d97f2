package se.teldetro.icoordinator.core.transport.file;

import java.io.File;

import se.teldetro.icoordinator.core.util.collection.StringArrayMap$Builder;

/**
 * Mutable builder whose package-private fields the TransferReceipt constructor reads directly.
 * DownloadClient reuses one builder for its start and final receipts, changing only isTransferred.
 */
public class TransferReceipt$Builder {
    boolean isTransferred;
    File file;
    final StringArrayMap$Builder tags = new StringArrayMap$Builder();

    public TransferReceipt$Builder isTransferred(boolean isTransferred) {
        this.isTransferred = isTransferred;
        return this;
    }

    public TransferReceipt$Builder file(final File file) {
        this.file = file;
        return this;
    }

    public TransferReceipt$Builder tags(final String... pairs) {
        tags.setMany(pairs);
        return this;
    }

    public TransferReceipt$Builder tag(final String name, final String value) {
        tags.set(name, value);
        return this;
    }

    public TransferReceipt build() {
        return new TransferReceipt(this);
    }
}
