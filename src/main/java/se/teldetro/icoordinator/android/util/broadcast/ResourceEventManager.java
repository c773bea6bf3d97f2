/*
 * Per-resource events go out as local broadcasts. Each action is a ResourceEventType token, and
 * the affected DataEntityToken travels as an extra. The static publish method sends them. Each
 * instance registers itself for all six types and, on receipt, reads the token extra. It then
 * parses the action and forwards the token to the matching ResourceEventReceiver hook. Call
 * unregister to stop delivery.
 */
package se.teldetro.icoordinator.android.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import se.teldetro.icoordinator.android.util.data.DataEntityToken;

public class ResourceEventManager extends BroadcastReceiver {

    /**
     * Extra key shared by publish and onReceive; both must use the same string.
     */
    private static final String EXTRA_ENTITY_TOKEN = "entity_token";

    private final LocalBroadcastManager broadcastManager;
    private final ResourceEventReceiver receiver;

    public static void publish(Context context,
                               DataEntityToken entityToken,
                               ResourceEventType type) {
        // The entity token is attached as an extra and read back in onReceive with
        // getSerializableExtra.
        LocalBroadcastManager.getInstance(context)
                             .sendBroadcast(new Intent(type.token())
                                     .putExtra(EXTRA_ENTITY_TOKEN, entityToken));
    }

    public ResourceEventManager(Context context, ResourceEventReceiver receiver) {
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        // Registers the same receiver under every type's action so that one instance hears all
        // resource events.
        for (ResourceEventType type : ResourceEventType.values())
            this.broadcastManager.registerReceiver(this, new IntentFilter(type.token()));
        this.receiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast sent without this extra yields null, which is then passed on to the hook.
        DataEntityToken entityToken = (DataEntityToken)
                intent.getSerializableExtra(EXTRA_ENTITY_TOKEN);
        ResourceEventType resourceEventType = ResourceEventType.parseToken(intent.getAction());
        // Every ResourceEventType has a case here, and an unknown action has already thrown in
        // parseToken.
        switch (resourceEventType) {
            case ACTION_REFRESH:
                this.receiver.onActionRefresh(entityToken);
                break;
            case ACTION_REMOVE:
                this.receiver.onActionRemove(entityToken);
                break;
            case STATUS_NORMAL:
                this.receiver.onStatusNormal(entityToken);
                break;
            case STATUS_UPLOADING:
                this.receiver.onStatusUploading(entityToken);
                break;
            case STATUS_DOWNLOADING:
                this.receiver.onStatusDownloading(entityToken);
                break;
            case STATUS_ERROR:
                this.receiver.onStatusError(entityToken);
                break;
        }
    }

    public void unregister() {
        this.broadcastManager.unregisterReceiver(this);
    }
}
