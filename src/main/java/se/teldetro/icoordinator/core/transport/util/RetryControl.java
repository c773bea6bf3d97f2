/*
 * Declares how requests stored after a network failure are retried later, and the Retrier
 * callbacks that receive each retried request's response or HTTP error.
 */
package se.teldetro.icoordinator.core.transport.util;

import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;

public interface RetryControl {

    Promise<Response> retryOne();

    Promise<Void> retry(int n, RetryControl.Retrier retrier);

    public interface Retrier {

        void onResponseValue(Response value);

        /**
         * RetryClient calls this only when a rejection is an HttpResponseException, so other
         * failures never reach the retrier.
         */
        void onResponseException(HttpResponseException e);
    }
}
