package se.teldetro.icoordinator.core.transport.util;

/**
 * <p>This exception indicates that a request has been temporarily stored under retry. It is not possible to
 * determine whether the request would have completed successfully.</p>
 *
 */
public class RetryLaterException extends Exception {
    /**
     * The original failure is kept as the cause for callers to inspect.
     */
    public RetryLaterException(Throwable e) {
        super ("Request failed. Retry later.", e);
    }

    public RetryLaterException(String s, Throwable e) {
        super (s, e);
    }
}
