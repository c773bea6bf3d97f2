/*
 * Hooks with empty defaults, one per resource event type.
 */
package se.teldetro.icoordinator.android.util.broadcast;

import se.teldetro.icoordinator.android.util.data.DataEntityToken;

public abstract class ResourceEventReceiver {

    /**
     * Each hook gets the entity token taken from the broadcast's extra, which may be null.
     */
    public void onActionRefresh(DataEntityToken entityToken) {
    }

    public void onActionRemove(DataEntityToken entityToken) {
    }

    public void onStatusNormal(DataEntityToken entityToken) {
    }

    public void onStatusUploading(DataEntityToken entityToken) {
    }

    public void onStatusDownloading(DataEntityToken entityToken) {
    }

    public void onStatusError(DataEntityToken entityToken) {
    }
}
