/*
 * Task body for OAuth2Client.wrapExceptions: it subscribes to the inner promise, forwarding its
 * value directly and its failure through WrapExceptionsReject, so 401 responses surface as
 * AuthenticationException.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.util.async.Promise;

class WrapExceptionsTask extends Promise.Task {
    final OAuth2Client client;
    final Promise promise;

    WrapExceptionsTask(OAuth2Client client, Promise promise) {
        this.client = client;
        this.promise = promise;
    }

    @Override
    public void call(Promise.F fulfill, Promise.R reject) {

        promise.then(fulfill, new WrapExceptionsReject(this, reject));
    }
}
