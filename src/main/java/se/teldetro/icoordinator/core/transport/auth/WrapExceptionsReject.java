/*
 * Rejection callback that replaces an HttpResponseException with status 401 by an
 * AuthenticationException carrying it as cause, and passes any other error unchanged to the
 * wrapped reject.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.util.async.Promise;

class WrapExceptionsReject implements Promise.R {
    final WrapExceptionsTask task;
    final Promise.R reject;

    WrapExceptionsReject(WrapExceptionsTask task, Promise.R reject) {
        this.task = task;
        this.reject = reject;
    }

    @Override
    public void call(Throwable e) {

        final Throwable wrapped = e instanceof HttpResponseException &&
                ((HttpResponseException) e).httpResponse().code() == 401 ?
                new AuthenticationException(e) : e;

        reject.call(wrapped);
    }
}
