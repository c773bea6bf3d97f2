package se.teldetro.icoordinator.core.transport.util;

import java.io.IOException;

import se.teldetro.icoordinator.core.transport.Client;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.http.HttpRequestException;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.transport.util.collection.PersistentRequestQueue;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

/**
 * <p>A {@link Client} wrapper that will detect failed requests and store them
 * to a provided {@link PersistentRequestQueue}. This client additionally implements
 * the {@link RetryControl} interface providing tools to retry previously failed requests</p>
 *
 * <p>Requests enqueued via this class {@link se.teldetro.icoordinator.core.transport.Request#allowRetries() able to retry}
 * will be stored to a {@link PersistentRequestQueue} should they fail due to an {@link IOException}.
 * Any other failure type will be considered fatal and will be propagated to the caller without retry.</p>
 *
 * <p>Any requests left in the storage queue can be retried at any later time via the other methods
 * detailed in {@link RetryControl}.</p>
 *
 */
public class RetryClient implements Client, RetryControl {

    final Client client;
    final PersistentRequestQueue requestQueue;

    public RetryClient(Client client, PersistentRequestQueue requestQueue) {
        this.client = client;
        this.requestQueue = requestQueue;
    }


    /**
     * <p>Enqueues a request for processing. If the request supports retries any {@link IOException}
     * s will be handled (ignored/postponed to be processed later on).</p>
     *
     * <p><b>Note</b>:
     * If a request is stored under retry the {@link Promise} returned when handling it will be rejected with a
     * {@link RetryLaterException}.</p>
     *
     * @param request The request to enqueue.
     * @return A promise that is guaranteed to either {@link se.teldetro.icoordinator.core.util.async.Promise.F Fulfill}
     *     with a {@link Response} or {@link se.teldetro.icoordinator.core.util.async.Promise.R Reject} with either
     *     some {@link Throwable runtime exception} or a {@link RetryLaterException}.
     *
     * @see #retryOne()
     * @see #retry(int, RetryControl.Retrier)
     */
    @Override
    public Promise<Response> enqueue(Request request) {
        // Only requests that allow retries can be persisted. Other requests' failures reach the
        // caller unchanged.
        return request.allowRetries () ? handle(request) : forward(request);
    }

    private Promise<Response> handle(final Request request) {
        return new Promise<> (new Promise.Task<Response> () {
            @Override
            public void call(Promise.F<Response> fulfill, final Promise.R reject) {
                client.enqueue (request).then (fulfill, new Promise.R() {
                    @Override
                    public void call(Throwable t) {
                        // Only failures for want of network are stored for retry: an IOException,
                        // or an HttpRequestException caused by one. Any other rejection is passed
                        // on as is.
                        if (! (t instanceof IOException
                                || t instanceof HttpRequestException && t.getCause() instanceof IOException)) {
                            reject.call (t);
                            return;
                        }
                        try {
                            // The request is persisted before rejecting, so a RetryLaterException
                            // means the request is already stored. If storing fails, the caller
                            // gets that IOException instead and nothing is queued.
                            requestQueue.enqueue (request);
                            reject.call (new RetryLaterException (t));
                        } catch (IOException e) {
                            reject.call (e);
                        }
                    }
                });
            }
        });
    }

    private Promise<Response> forward(Request request) {
        return client.enqueue(request);
    }

    /**
     * Dequeues the next request from the storage queue and enqueues it in the delegate Client.
     * <p>The result can be one of the following:</p>
     * <ol>
     *     <li>If the returned {@link Promise} {@link Promise.F fulfills}, the retried request was successful.</li>
     *     <li>If the returned {@link Promise} {@link Promise.R rejects}, the request will be handled as detailed
     *     in {@link #retry(int, RetryControl.Retrier)}</li>
     *     <li>If the dequeue operation throws an exception the returned {@link Promise} will reject
     *     with that exception.</li>
     * </ol>
     *
     * <p><b>Note</b>:
     * This method calls {@link PersistentRequestQueue#dequeue()}, which is {@code synchronized}.
     * This method call may therefore be blocked if a request is being enqueued.<br/>
     * To avoid problems always use this method with reasonable care.</p>
     *
     * @return A Promise that will fulfill with the response of the retried request.
     *
     * @see #retry(int, RetryControl.Retrier)
     */
    @Override
    public Promise<Response> retryOne() {
        Promise<Response> promise;
        try {
            // The dequeued request goes back through handle, so a retry that fails with an
            // IOException is written to the queue again and rejects with RetryLaterException.
            promise = handle (requestQueue.dequeue ());
        } catch (Throwable t) {
            // Any failure while dequeuing or unpacking becomes a rejected promise instead of being
            // thrown to the caller.
            promise = PromiseUtils.rejectWith (t);
        }
        return promise;
    }

    /**
     * Attempts to retry several already enqueued request.
     * <p>Each retry will have it's individual outcome that will be passed to the provided {@link RetryControl.Retrier retrier}.</p>
     * <p>This is accomplished using the {@link RetryControl.Retrier#onResponseValue(Response)} and {@link RetryControl.Retrier#onResponseException(HttpResponseException) }
     * </p>
     *
     * @param n number of requests to attempt to retry.
     * @param retrier ALl responses will be passed to this control construct.
     * @return a Promise that will be fulfilled (with {@literal null}) when all enqueued requests have been re-tried.
     *
     * @see #retryOne()
     */
    @Override
    public Promise<Void> retry(int n, final RetryControl.Retrier retrier) {
        // Each outcome is reported to the retrier. A success fulfills with null.
        // The task takes a new request off the queue on each round, as promises run their task
        // again for each subscription.
        return PromiseUtils.repeat (n, new Promise<Void> (new Promise.Task<Void> () {
            @Override
            public void call(Promise.F<Void> done, Promise.R failed) {
                retryOne ().then (new Promise.Then<Response, Void> () {
                    @Override
                    public void onFulfill(Response value, Promise.F<Void> fulfill, Promise.R reject) throws Exception {
                        retrier.onResponseValue (value);
                        fulfill.call (null);
                    }

                    @Override
                    public void onReject(Throwable reason, Promise.F<Void> fulfill, Promise.R reject) {
                        // Only HttpResponseException reaches the retrier. Every rejection, reported or
                        // not, is still propagated.
                        if (reason instanceof HttpResponseException)
                            retrier.onResponseException((HttpResponseException) reason);
                        reject.call (reason);
                    }
                }).then (done, failed);
            }
        }));
    }


    /**
     * <p>Clears the request queue and resets the delegate Client.</p>
     *
     * <p><b>Note</b>:
     * The reset method of the delegate client is called <b>AFTER</b> the request queue is reset.<br/>
     * Outcomes of remaining (unprocessed) requests are not certain to be handled.<br/>
     * This method should only be called when you are sure that all requests are settled.</p>
     *
     * @throws IOException if resetting the delegate Client fails.
     */
    @Override
    public void reset() throws IOException {
        // The queue is cleared first, so it stays empty even if resetting the delegate throws.
        requestQueue.clear();
        client.reset();
    }

}
