package se.teldetro.icoordinator.core.transport;

import java.io.IOException;

import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Queues a request and answers through a promise. reset may throw IOException.
 */
public interface Client {
    Promise<Response> enqueue(Request request);
    void reset() throws IOException;
}
