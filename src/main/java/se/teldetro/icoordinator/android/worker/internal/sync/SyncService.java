package se.teldetro.icoordinator.android.worker.internal.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Define a Service that returns an IBinder for the sync adapter class, allowing the sync adapter
 * framework to call onPerformSync().
 */
public class SyncService extends Service {


    //// Constants ////

    private static final String TAG = "sync_service";


    //// Static variable declarations ////

    // Storage for an instance of the sync adapter
    private static SyncAdapter syncAdapter = null;

    // Object to use as a thread-safe lock
    private static final Object lock = new Object();


    //// Standard implementation ////

    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        // Log indicate that service is created.
        Log.d(TAG, "Service created.");

        /*
         * Create the sync adapter as a singleton.
         * Set the sync adapter as syncable
         * Disallow parallel syncs
         */
        synchronized (lock) {
            // The adapter is static and guarded by the lock, so a recreated service reuses one
            // adapter and its binder.
            if (syncAdapter == null) {
                // The application context keeps the static adapter from holding on to this service
                // instance. The two-argument form leaves parallel syncs off.
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }

    }

    @Override
    public void onDestroy() {

        // The static adapter outlives the service and is reused by the next onCreate.
        super.onDestroy();

        // Log indicate that service is destroyed.
        Log.d(TAG, "Service destroyed.");

    }

    /**
     * Return an object that allows the system to invoke the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructors call super()
         */
        return syncAdapter.getSyncAdapterBinder();
    }

}
