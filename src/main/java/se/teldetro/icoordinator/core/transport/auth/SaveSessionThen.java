/*
 * Stores the session in the client's persistent store, then passes the same session on; saving
 * comes first, so a session is forwarded only after it is stored.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.util.async.Promise;

class SaveSessionThen extends Promise.Then<OAuth2Session, OAuth2Session> {
    final OAuth2Client client;

    SaveSessionThen(OAuth2Client client) {
        this.client = client;
    }

    @Override
    public void onFulfill(OAuth2Session session, Promise.F<OAuth2Session> fulfill, Promise.R reject) throws Exception {

        client.store.save(session);
        fulfill.call(session);
    }
}
