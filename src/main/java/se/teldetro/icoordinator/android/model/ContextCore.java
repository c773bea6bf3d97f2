/*
 * Builds one process-wide Core configured from the app's resources, its cache directory and a
 * local SQLite database, and exposes that core's users and session. A network event manager
 * created alongside it switches the core's client offline and back online as status changes
 * arrive.
 */
package se.teldetro.icoordinator.android.model;

import android.content.Context;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.model.internal.ContextInternal;
import se.teldetro.icoordinator.android.model.internal.SQLiteEntityByteStore;
import se.teldetro.icoordinator.android.model.internal.SQLiteHelper;
import se.teldetro.icoordinator.android.model.internal.SQLitePersistentByteQueueFactory;
import se.teldetro.icoordinator.android.util.broadcast.NetworkEventManager;
import se.teldetro.icoordinator.android.util.broadcast.NetworkEventReceiver;
import se.teldetro.icoordinator.core.Core;
import se.teldetro.icoordinator.core.Session;
import se.teldetro.icoordinator.core.transport.TransportClient;
import se.teldetro.icoordinator.core.transport.auth.OAuth2Client;

public class ContextCore {

    /**
     * Set by the first instance() call; later calls return it whatever Context they pass.
     */
    private static ContextCore instance = null;

    private final Core core;

    /**
     * The one receiver of the network status broadcasts: it switches this core offline and back.
     */
    private final NetworkEventManager network;

    private ContextCore(Context context) {
        this.core = createCore(context);
        this.network = new NetworkEventManager(context, new NetworkEventReceiver() {
            @Override
            public void onStatusOnline() {
                setOffline(false);
            }

            @Override
            public void onStatusOffline() {
                setOffline(true);
            }
        });
    }

    private static Core createCore(Context context) {
        OAuth2Client.Configuration authConfiguration = new OAuth2Client.Configuration();
        authConfiguration.clientId = "OAUTH_CLIENT_ID";
        // The token URL is the API base URL from resources with /auth/token appended, so
        // authentication and transport use the same host.
        authConfiguration.hostTokenUrl = context.getString(R.string.app_url_api) + "/auth/token";

        TransportClient.Configuration transportConfiguration = new TransportClient.Configuration();

        transportConfiguration.endpoint = context.getString(R.string.app_url_api);

        transportConfiguration.cacheFolderPath = context.getCacheDir().getPath();
        // 10 * 1024 * 1024 is 10,485,760 bytes.
        transportConfiguration.cacheSizeLimitInBytes = 10 * 1024 * 1024; // 10 MB

        // configure core
        Core.Configuration configuration = new Core.Configuration();

        configuration.authentication = authConfiguration;
        configuration.transport = transportConfiguration;

        configuration.enableAutomaticRequestRetrying = false;

        // One helper for the "core-db" database is shared by the byte queue factory and the entity
        // store, so both keep their data in the same database.
        SQLiteHelper helper = new SQLiteHelper(context, "core-db");

        // The value store factory passed here is obtained the same way ContextApp obtains the
        // store for its portal, workspace and context id.
        return new Core.Builder()
                .mediaConverters(ContextInternal.instance(context).mediaConverters())
                .persistentByteQueueFactory(new SQLitePersistentByteQueueFactory(helper))
                .persistentValueFactory(ContextInternal.instance(context).valueStoreFactory())
                .entityStore(new SQLiteEntityByteStore(helper))
                .configuration(configuration)
                .build();
    }

    public static synchronized ContextCore instance(Context context) {
        if (instance == null) {
            instance = new ContextCore(context);
        }

        return instance;
    }

    public Core.Users users() {
        return core.users();
    }

    public Session session() {
        return core.session();
    }

    public void setOffline(boolean offline) {
        // Delegates to the core's client; the network receiver calls this with true when the
        // network goes offline and with false when it comes back online.
        core.client().setOffline(offline);
    }
}
