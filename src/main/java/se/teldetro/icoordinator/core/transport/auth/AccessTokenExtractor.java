/*
 * Maps a session to its access token for OAuth2Client's token-loading chain, reading the token
 * with get() and handing that string to the next step.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.util.async.Promise;

class AccessTokenExtractor extends Promise.Then<OAuth2Session, String> {
    final OAuth2Client client;

    AccessTokenExtractor(OAuth2Client client) {
        this.client = client;
    }

    @Override
    public void onFulfill(OAuth2Session session, Promise.F<String> fulfill, Promise.R reject) throws Exception {

        fulfill.call(session.accessToken().get());
    }
}
