/*
 * Base for queue-driven transfers: subclasses implement transferOne, and transferMany runs it
 * repeatedly through PromiseUtils.repeat. For each transfer, transferMany turns its start,
 * progress, finish and failure events into TransferCallback calls. The Client and the persistent
 * request queue are held here for subclasses, which reach them through final accessors to send
 * requests and to dequeue or re-enqueue work.
 */
package se.teldetro.icoordinator.core.transport.file;

import java.util.concurrent.atomic.AtomicReference;

import se.teldetro.icoordinator.core.transport.Client;
import se.teldetro.icoordinator.core.transport.util.collection.PersistentRequestQueue;
import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

@Deprecated
public abstract class TransferClient implements TransferControl {
    /**
     * Shared with subclasses: DownloadClient sends requests through client and dequeues and
     * re-enqueues through requestQueue.
     */
    private final Client client;
    private final PersistentRequestQueue requestQueue;

    public TransferClient(Client client, PersistentRequestQueue requestQueue) {
        this.client = client;
        this.requestQueue = requestQueue;
    }

    @Override
    public Promise<Void> transferMany(final int amount, final TransferCallback callback) {
        // amount and a promise performing one transferOne are handed to PromiseUtils.repeat, which
        // governs how many transfers run.
        return PromiseUtils.repeat(
                amount,
                new Promise<Void>(new Promise.Task<Void>() {
                    @Override
                    public void call(final Promise.F<Void> fulfill, final Promise.R reject) {
                        // Keeps the start receipt so that progress events, which carry only byte
                        // counts, can pass the same receipt on to the callback; it is still null
                        // if progress arrives before start.
                        final AtomicReference<TransferReceipt> startReceipt = new AtomicReference<TransferReceipt>();
                        transferOne()
                                .onStart(new Progress.S<TransferReceipt>() {
                                    @Override
                                    public void call(final TransferReceipt receipt) {
                                        startReceipt.set(receipt);
                                        callback.onStart(receipt);
                                    }
                                })
                                .onProgress(new Progress.P() {
                                    @Override
                                    public void call(final long done, final long maxDone) {
                                        callback.onProgress(startReceipt.get(), done, maxDone);
                                    }
                                })
                                .unwrap()
                                .then(
                                        new Promise.F<TransferReceipt>() {
                                            @Override
                                            public void call(final TransferReceipt result) throws Exception {
                                                callback.onFinished(result);
                                                // Fulfilling with null marks this single transfer as
                                                // done.
                                                fulfill.call(null);
                                            }
                                        },
                                        new Promise.R() {
                                            @Override
                                            public void call(final Throwable error) {
                                                // Only a TransferException reaches onFailed; any
                                                // other error skips the callback but still rejects
                                                // the outer promise.
                                                if (error instanceof TransferException) {
                                                    callback.onFailed((TransferException) error);
                                                }
                                                reject.call(error);
                                            }
                                        });
                    }
                })
        );
    }

    public void clear() {
        requestQueue.clear();
    }

    protected final Client client() {
        return client;
    }

    protected final PersistentRequestQueue requestQueue() {
        return requestQueue;
    }

    @Override
    public abstract Progress<TransferReceipt, TransferReceipt> transferOne();

}
