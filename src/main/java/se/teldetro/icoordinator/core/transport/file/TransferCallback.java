package se.teldetro.icoordinator.core.transport.file;

/**
 * A {@code TransferCallback} behaves as a simple listener
 * and is triggered on {@link TransferControl#transferMany} events.
 */
@Deprecated
public interface TransferCallback {

    /**
     * Called when the transfer is started.
     *
     * @param receipt The base receipt for the current transfer
     */
    void onStart(final TransferReceipt receipt);

    /**
     * Called on every progress event.
     *
     * @param receipt      The base receipt for the current transfer
     * @param transferred A number representing the amount of bytes transfered
     * @param size       A number representing the total bytes that the entire transfer contains
     */
    void onProgress(TransferReceipt receipt, long transferred, long size);

    /**
     * Called after a successful {@code TransferReceipt} is returned.
     *
     * @param receipt The {@code TransferReceipt} from the transfer
     */
    void onFinished(TransferReceipt receipt);

    /**
     * Called when a transfer fails, instead of onFinished.
     *
     * @param exception An {@code TransferException} that contains the entire {@code TransferReceipt} from the failed transfer as well
     *                  as an optional error
     */
    void onFailed(TransferException exception);
}
