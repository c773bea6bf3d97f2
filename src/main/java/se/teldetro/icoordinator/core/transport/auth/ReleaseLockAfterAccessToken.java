/*
 * Added through thenAlways in OAuth2Client.loadAccessToken; hands back the permit that method
 * acquired on the client's semaphore.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.util.async.Promise;

class ReleaseLockAfterAccessToken implements Promise.A {
    final OAuth2Client client;

    ReleaseLockAfterAccessToken(OAuth2Client client) {
        this.client = client;
    }

    @Override
    public void call() {

        client.lock.release();
    }
}
