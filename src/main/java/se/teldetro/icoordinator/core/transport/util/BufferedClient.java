package se.teldetro.icoordinator.core.transport.util;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import se.teldetro.icoordinator.core.transport.Client;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Wraps a Client and, while buffering is on, holds requests back in an in-memory queue instead of
 * passing them to the delegate until the buffer is flushed.
 */
public class BufferedClient implements Client {

    private final AtomicBoolean isBuffering = new AtomicBoolean(false);
    final ConcurrentLinkedQueue<Runnable> buffer = new ConcurrentLinkedQueue<>();
    final Client client;

    public BufferedClient(Client client) {
        this.client = client;
    }

    /**
     * Sets the "buffering" state.
     * <li>Flipping to true will start buffering all requests submitted thereafter.</li>
     * <li>Flipping to false will cause all future requests to be handled by the delegate Client.</li>
     *
     * @param b new isBuffering state.
     */
    public void setBuffering(boolean b) {
        isBuffering.set(b);
    }

    /**
     * Checks whether the client is currently buffering.
     *
     * @return {@code true} if buffering, otherwise {@code false}.
     */
    public boolean isBuffering() {
        return isBuffering.get();
    }

    /**
     * Flushes the queue by running all the buffered requests.
     * If {@link #setBuffering(boolean) buffering} is turned off at the
     * time the queue is flushed all requests will be dumped right through the Client.
     *
     */
    public synchronized void flushBuffer() {
        Runnable r;
        // Drains in FIFO order until the queue is empty, so requests buffered during the flush are
        // sent too. Every drained request goes to the delegate whatever the current buffering
        // state is.
        while ((r = buffer.poll()) != null)
            r.run();
    }

    /**
     * Schedules a request for processing.
     * If currently {@link #isBuffering() buffering}, the request will not be enqueued
     * in the delegate client until the buffer is {@link #flushBuffer() flushed}.
     *
     * @param request The request to enqueue.
     * @return A Promise that will resolve when the response is available.
     */
    @Override
    public Promise<Response> enqueue(Request request) {
        // The flag is read once per call, so a request racing with setBuffering may land on either
        // side.
        return isBuffering.get() ? bufferRequest(request) : client.enqueue(request);
    }

    private Promise<Response> bufferRequest(final Request request) {
        return new Promise<>(new Promise.Task<Response> () {
            @Override
            public void call(final Promise.F<Response> fulfill, final Promise.R reject) {
                buffer.add(new Runnable() {
                    @Override
                    public void run() {
                        // The caller's promise settles only when the delegate's promise does,
                        // which happens only after a flush.
                        client.enqueue(request).then(fulfill, reject);
                    }
                });
            }
        });
    }

    @Override
    public void reset() throws IOException {
        // Dropped entries never run, so the promises handed out for them never settle.
        buffer.clear();
        client.reset();
    }
}
