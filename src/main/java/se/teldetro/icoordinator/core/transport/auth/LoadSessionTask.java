/*
 * Reads the persisted session, treating a missing one as empty, and fulfills with it only when it
 * holds an access token; otherwise it rejects with AuthenticationException. Expiry is not checked
 * here.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.util.async.Promise;

class LoadSessionTask extends Promise.Task<OAuth2Session> {
    final OAuth2Client client;

    LoadSessionTask(OAuth2Client client) {
        this.client = client;
    }

    @Override
    public void call(Promise.F<OAuth2Session> fulfill, Promise.R reject) throws Exception {

        final OAuth2Session session = client.store.load().orElse(OAuth2Session.empty());

        if (!session.accessToken().isPresent()) {

            reject.call(new AuthenticationException("No active session available."));

        } else {

            fulfill.call(session);
        }
    }
}
