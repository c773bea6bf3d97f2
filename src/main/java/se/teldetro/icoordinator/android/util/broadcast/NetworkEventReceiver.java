/*
 * Hooks with empty defaults, so subclasses override only what they need.
 */
package se.teldetro.icoordinator.android.util.broadcast;

public abstract class NetworkEventReceiver {
    public void onStatusOnline() {
    }

    public void onStatusOffline() {
    }
}
