/*
 * Downloads queued HTTP requests to files, one request per call of transferOne. enqueueDownloadTo
 * tags each request with its target path and a retry budget before putting it on the persistent
 * queue. transferOne dequeues a request and sends it through the shared Client. It reports a
 * not-yet-transferred receipt to the start listener, streams the body to disk while forwarding
 * byte progress, and fulfills with a transferred receipt. On failure it decides whether to put the
 * request back on the queue and rejects with a TransferException recording that decision.
 */
package se.teldetro.icoordinator.core.transport.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import se.teldetro.icoordinator.core.transport.Client;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.ResponseBody;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.transport.util.collection.PersistentRequestQueue;
import se.teldetro.icoordinator.core.util.IOUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.async.Promise;

@Deprecated
public class DownloadClient extends TransferClient {

    /**
     * Tag keys stored on the queued request, so the target path and the remaining retry count stay
     * with it in the persistent queue.
     */
    private static final String REQUEST_TAG_TARGET = "download-client:target";
    private static final String REQUEST_TAG_TTL = "download-client:ttl";

    public DownloadClient(final Client client,
                          final PersistentRequestQueue requests) {
        super(client, requests);
    }

    /**
     * The target is stored as its string path, and every download starts with a retry budget of
     * 20, which onReject reads back and decrements.
     */
    public void enqueueDownloadTo(final Request request, final File target) throws IOException {
        requestQueue().enqueue(
                request.newBuilder()
                        .tag(REQUEST_TAG_TARGET, target.toString())
                        .tag(REQUEST_TAG_TTL, "20")
                        .build()
        );
    }

    @Override
    public Progress<TransferReceipt, TransferReceipt> transferOne() {
        return new Progress<TransferReceipt, TransferReceipt>(new Progress.Task<TransferReceipt, TransferReceipt>() {

            // Set by abort and checked on each copy progress callback, so an abort only takes
            // effect once body bytes are being copied.
            final AtomicBoolean isAborting = new AtomicBoolean(false);

            @Override
            public void call(final Progress.S<TransferReceipt> start,
                             final Progress.P progress,
                             final Promise.F<TransferReceipt> fulfill,
                             final Promise.R reject) throws IOException {
                final Request request = requestQueue().dequeue();
                // The target path comes from the tag set by enqueueDownloadTo; the dequeued
                // request stays off the queue unless onReject puts it back.
                final File file = new File(request.tag(REQUEST_TAG_TARGET));
                // One builder serves every outcome below; each build() gives a receipt with the
                // target file and the request's tags, differing only in isTransferred.
                final TransferReceipt.Builder builder = new TransferReceipt.Builder()
                        .file(file)
                        .tags(request.tags());
                client().enqueue(request)
                        .thenAlways(new Promise.A() {
                            @Override
                            public void call() {
                                // Reports start with isTransferred false; this step is chained
                                // ahead of the response handler, so the start receipt is sent
                                // before any progress.
                                start.call(builder.isTransferred(false).build());
                            }
                        })
                        .then(new Promise.Then<Response, TransferReceipt>() {

                            @Override
                            public void onFulfill(final Response result,
                                                  final Promise.F<TransferReceipt> fulfill,
                                                  final Promise.R reject) throws Exception {
                                final long contentLength = StringUtils.parseLong(result.header("Content-Length"));
                                final Optional<ResponseBody> body = result.body();
                                if (body.isPresent()) {
                                    InputStream stream = body.get().toStream();
                                    try {
                                        @SuppressWarnings("ThrowFromFinallyBlock")
                                        FileOutputStream output = new FileOutputStream(file);
                                        try {
                                            IOUtils.copy(stream, output, new IOUtils.Listener() {
                                                @Override
                                                public void call(final long read, final long estimatedTotal) throws IOUtils.AbortException {
                                                    if (isAborting.get()) {
                                                        // Thrown out of the copy, this leaves onFulfill
                                                        // through both finally blocks without reaching
                                                        // fulfill.
                                                        throw new IOUtils.AbortException();
                                                    }
                                                    // The larger of the header length and the copier's
                                                    // estimate is reported as the total; for example,
                                                    // Content-Length 1000 with an estimate of 0 reports
                                                    // 1000.
                                                    progress.call(read, Math.max(contentLength, estimatedTotal));
                                                }
                                            });
                                        } finally {
                                            // The nested finally blocks release the file and the
                                            // response stream even when the copy throws or is
                                            // aborted.
                                            output.close();
                                        }
                                    } finally {
                                        stream.close();
                                    }
                                } else {
                                    // No body: create an empty target file, or empty an existing one
                                    new FileOutputStream(file).close();
                                }
                                // Reached both after a copied body and in the empty-body case.
                                fulfill.call(builder.isTransferred(true).build());
                            }

                            @Override
                            public void onReject(final Throwable error,
                                                 final Promise.F<TransferReceipt> fulfill,
                                                 final Promise.R reject) {
                                // Starts as true because the IOException branch re-enqueues; the
                                // other branches set their own value.
                                boolean isRequestRescheduled = true;
                                Throwable caught = error;
                                try {
                                    // A 404 drops the request for good, while other IOExceptions
                                    // re-enqueue the unchanged request, so those retries do not
                                    // use up the TTL.
                                    if (caught instanceof HttpResponseException
                                            && ((HttpResponseException) caught).httpResponse().code() == 404) {
                                        // This request should not be re-enqueued
                                        isRequestRescheduled = false;
                                    } else if (caught instanceof IOException) {
                                        // Re-enqueue the failed request
                                        requestQueue().enqueue(request);
                                    } else {
                                        // Get TTL
                                        long ttl = StringUtils.parseLong(request.tag(REQUEST_TAG_TTL)) - 1;
                                        // Re-enqueue failed request with smaller TTL
                                        if (ttl >= 0) {
                                            // Other errors spend one TTL unit: from 20, successive
                                            // failures leave 19, 18 and so on down to 0 on the
                                            // queue, and the 21st such failure computes -1, so the
                                            // request is dropped and reported as not rescheduled.
                                            requestQueue().enqueue(request.newBuilder().tag(REQUEST_TAG_TTL, "" + ttl).build());
                                        }
                                        // Rescheduled only while TTL remains
                                        isRequestRescheduled = ttl >= 0;
                                    }
                                } catch (IOException ioe) {
                                    // If putting the request back fails, the queue error is
                                    // reported with the original error as its cause, and the
                                    // transfer counts as not rescheduled.
                                    caught = new IOException("Failed to re-enqueue failed download: '" + ioe.getMessage() + "'.", caught);
                                    // Exception escalation: Don't re-enqueue
                                    isRequestRescheduled = false;
                                }
                                // Each path through onReject ends here with a not-transferred
                                // receipt and the reschedule flag.
                                reject.call(new TransferException(
                                        isRequestRescheduled,
                                        builder.isTransferred(false).build(),
                                        caught));
                            }
                        })
                        .then(fulfill, reject);
            }

            @Override
            public void abort() {
                // Only raises the flag; the HTTP request already sent is left alone, and the copy
                // stops at its next progress callback.
                isAborting.set(true);
            }
        });
    }
}
