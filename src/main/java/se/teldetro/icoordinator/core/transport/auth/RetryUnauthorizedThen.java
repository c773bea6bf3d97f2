/*
 * Last step of OAuth2Client.enqueue, which passes responses through and inspects failures. A 401
 * HttpResponseException leads to tryInvalidateSession; if a session was marked expired, the same
 * request is sent again through enqueue, which refreshes the token first. Other failures, or a 401
 * with nothing to invalidate, are forwarded unchanged, and errors while recovering become
 * IOException.
 */
package se.teldetro.icoordinator.core.transport.auth;

import java.io.IOException;

import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.util.async.Promise;

class RetryUnauthorizedThen extends Promise.Then<Response, Response> {
    final OAuth2Client client;
    final Request request;

    RetryUnauthorizedThen(OAuth2Client client, Request request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void onFulfill(Response response, Promise.F<Response> fulfill, Promise.R reject) throws Exception {

        fulfill.call(response);
    }

    @Override
    public void onReject(Throwable e, Promise.F<Response> fulfill, Promise.R reject) {

        final boolean unauthorized = e instanceof HttpResponseException
                && ((HttpResponseException) e).httpResponse().code() == 401;

        if (unauthorized) {

            try {

                // Takes the client lock, which loadAccessToken released before the request was
                // sent.
                final boolean invalidated = client.tryInvalidateSession();

                if (invalidated) {

                    client.enqueue(request).then(fulfill, reject);

                } else {

                    reject.call(e);
                }

            } catch (Throwable thrown) {

                reject.call(new IOException("Failed to recover unauthorized session.", thrown));
            }

        } else {

            reject.call(e);
        }
    }

}
