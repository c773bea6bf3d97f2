package se.teldetro.icoordinator.core.transport.file;

/**
 * Wrapper of a regular error that also contains an explicit {@code TransferReceipt}.
 */
@Deprecated
public class TransferException extends Exception {
    /**
     * True means the request went back into the queue for a later transfer; false when it was
     * dropped after a 404, an exhausted TTL or a failed re-enqueue.
     */
    private final boolean isRescheduled;
    private final TransferReceipt transferReceipt;

    public TransferException(final boolean isRescheduled,
                             final TransferReceipt transferReceipt,
                             final Throwable error) {
        // The passed error becomes the cause, which callers read through getCause.
        super(error);
        this.isRescheduled = isRescheduled;
        this.transferReceipt = transferReceipt;
    }

    /**
     * Whether a transfer was re-scheduled or not.
     *
     * @return True if the failed transfer was re-scheduled, false otherwise
     */
    public boolean isRescheduled() {
        return isRescheduled;
    }

    /**
     * Access the explicitly attached {@code TransferReceipt}
     *
     * @return The {@code TransferReceipt} that this {@code TransferException} was rigged with
     */
    public TransferReceipt transferReceipt() {
        return transferReceipt;
    }
}
