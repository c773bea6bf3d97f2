package se.teldetro.icoordinator.core.transport.util;

import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Retries requests that were previously stored after failing.
 */
public interface RetryControl {

    Promise<Response> retryOne();

    Promise<Void> retry(int n, RetryControl$Retrier retrier);
}
