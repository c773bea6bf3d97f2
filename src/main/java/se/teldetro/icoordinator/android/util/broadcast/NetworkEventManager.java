/*
 * Network status changes travel as local broadcasts whose action is the event type's token. The
 * static publish method sends them. Each instance registers itself for every type, turns received
 * actions back into NetworkEventType values and calls the matching NetworkEventReceiver hook. An
 * instance keeps receiving until unregister is called.
 */
package se.teldetro.icoordinator.android.util.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * This class allows the publishing and receiving of network events.
 */
public class NetworkEventManager extends BroadcastReceiver {

    private final LocalBroadcastManager broadcastManager;
    private final NetworkEventReceiver receiver;

    public static void publish(Context context, NetworkEventType type) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(type.token()));
    }

    public NetworkEventManager(Context context, NetworkEventReceiver receiver) {
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        // One filter per type, so one unregisterReceiver call removes all of them.
        for (NetworkEventType type : NetworkEventType.values())
            this.broadcastManager.registerReceiver(this, new IntentFilter(type.token()));
        this.receiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkEventType networkEventType = NetworkEventType.parseToken(intent.getAction());
        // parseToken throws on an action it does not know, but only registered token actions are
        // delivered here.
        switch (networkEventType) {
            case STATUS_ONLINE:
                this.receiver.onStatusOnline();
                break;
            case STATUS_OFFLINE:
                this.receiver.onStatusOffline();
                break;
        }
    }

    public void unregister() {
        this.broadcastManager.unregisterReceiver(this);
    }
}
