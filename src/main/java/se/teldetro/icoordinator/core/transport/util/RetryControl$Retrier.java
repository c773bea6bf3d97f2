package se.teldetro.icoordinator.core.transport.util;

import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;

/**
 * Receives the outcome of each request retried through RetryControl.
 */
public interface RetryControl$Retrier {

    void onResponseValue(Response value);

    void onResponseException(HttpResponseException e);
}
