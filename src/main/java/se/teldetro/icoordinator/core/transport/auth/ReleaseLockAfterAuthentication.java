/*
 * Added through thenAlways in OAuth2Client.authenticate; hands back the permit that method
 * acquired on the client's semaphore.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.util.async.Promise;

class ReleaseLockAfterAuthentication implements Promise.A {
    final OAuth2Client client;

    ReleaseLockAfterAuthentication(OAuth2Client client) {
        this.client = client;
    }

    @Override
    public void call() {

        client.lock.release();
    }
}
