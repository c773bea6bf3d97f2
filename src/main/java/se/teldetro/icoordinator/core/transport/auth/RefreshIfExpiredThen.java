/*
 * Passes an unexpired session through unchanged. An expired one turns on buffering in the client's
 * BufferedClient, is renewed with its refresh token and saved. Buffering is then stopped and
 * flushed, and the new session or the failure goes forward.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.util.async.Promise;

class RefreshIfExpiredThen extends Promise.Then<OAuth2Session, OAuth2Session> {
    final OAuth2Client client;

    RefreshIfExpiredThen(OAuth2Client client) {
        this.client = client;
    }

    @Override
    public void onFulfill(OAuth2Session session, Promise.F<OAuth2Session> fulfill, Promise.R reject) throws Exception {

        if (session.hasExpired()) {

            client.bufferedClient.setBuffering(true);

            client.refreshSession(session)
                    .then(client.saveSession())
                    .thenAlways(new ResumeBufferingAfterRefresh(this))
                    .then(fulfill, reject);

        } else {

            fulfill.call(session);
        }
    }
}
