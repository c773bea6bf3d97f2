package se.teldetro.icoordinator.core.transport.file;

import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * An explicit {@code TransferControl} represents an active link for executing transfers.
 * To upload or download one or many transfers use {@code transferOne} or {@code transferMany} respectively.
 * {@link TransferControl#transferOne()} transfers only one entry at a time, succeeding or not.
 */
@Deprecated
public interface TransferControl {

    /**
     * Drains one transfer from queue and returns a {@link Progress} on the ongoing transfer.
     * Progress will receive {@code onStart}, {@code onFinished} and {@code onProgress} events.
     *
     * @return A {@code Progress} with start and progress events.
     */
    Progress<TransferReceipt, TransferReceipt> transferOne();

    /**
     * Drains a N number of transfers from queue and reports back with a {@code TransferCallback}
     *
     * @param amount   The maximum amount of transfers
     * @param callback A {@link TransferCallback} that can be expected to receive {@code onStart}, {@code onFinished} and {@code onProgress} events.
     * @return A {@link Promise} on either the actual progress of transfer or a failure.
     */
    Promise<Void> transferMany(final int amount, final TransferCallback callback);
}
