/*
 * Added through thenAlways after a token refresh in RefreshIfExpiredThen; it switches buffering
 * off first, then flushes the requests held during the refresh.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.util.async.Promise;

class ResumeBufferingAfterRefresh implements Promise.A {
    final RefreshIfExpiredThen owner;

    ResumeBufferingAfterRefresh(RefreshIfExpiredThen owner) {
        this.owner = owner;
    }

    @Override
    public void call() {

        owner.client.bufferedClient.setBuffering(false);
        owner.client.bufferedClient.flushBuffer();
    }
}
