package se.teldetro.icoordinator.android.worker.internal.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import se.teldetro.icoordinator.android.util.broadcast.NetworkEventManager;
import se.teldetro.icoordinator.android.util.broadcast.NetworkEventType;

/**
 * Dispatches system events.
 */
public class SystemEventDispatcher extends BroadcastReceiver {


    //// Constants ////

    private static final String TAG = "sys_evt_dispatcher";


    //// Standard implementation ////

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Only the connectivity action is handled. Other actions are logged and ignored, and an
        // intent with no action makes the String switch throw NullPointerException.
        switch (intent.getAction()) {

            case ConnectivityManager.CONNECTIVITY_ACTION:
                onConnectivityAction(context, intent);
                break;

            default:
                Log.w(TAG, "Unexpected event: " + intent.toString());

        }

    }


    //// Event handling ////

    private void onConnectivityAction(@NonNull final Context context,
                                      @NonNull final Intent intent) {

        // This extra is present when the system is failing over to another network.
        NetworkInfo networkInfo =
                intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

        // Only report when there is no other network or the other network is connected
        if (networkInfo == null || networkInfo.isConnected()) {

            // Report network online/offline
            broadcastNetworkStatus(context);

        }

    }


    //// Utility functions ////

    /**
     * Broadcast network status events to interested clients.
     *
     * @param context Current context.
     */
    public static void broadcastNetworkStatus(@NonNull final Context context) {

        // Status is read from the current active network, not from the intent. The method can
        // therefore also be called outside a broadcast to publish the present state.
        boolean online = isOnline(context);

        Log.d(TAG, online ? "Online." : "Offline.");

        // Exactly one event is published per call, even when the status has not changed since the
        // last call.
        NetworkEventManager.publish(
                context, online ? NetworkEventType.STATUS_ONLINE : NetworkEventType.STATUS_OFFLINE);

    }

    /**
     * Get network status.
     *
     * @param context Current context.
     * @return Returns true when online.
     */
    private static boolean isOnline(@NonNull final Context context) {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network counts as offline, the same as a network that is present but not
        // connected.
        return networkInfo != null && networkInfo.isConnected();

    }

}
