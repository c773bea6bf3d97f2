package se.teldetro.icoordinator.android.worker.internal.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import se.teldetro.icoordinator.android.worker.ContextWorker;
import se.teldetro.icoordinator.android.worker.job.JobEventReceiver;

/**
 * Define a sync adapter for the app.
 * <p/>
 * This class is instantiated in {@link SyncService}, which also binds SyncAdapter to the system.
 * SyncAdapter should only be initialized in SyncService, never anywhere else.
 * <p/>
 * The system calls onPerformSync() through the binder returned by
 * SyncAdapter.getSyncAdapterBinder().
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {


    //// Constants ////

    // Used for logging.
    private static final String TAG = "sync_adapter";


    //// Constructors ////

    /**
     * Set up the sync adapter
     */
    @SuppressWarnings("deprecation")
    public SyncAdapter(Context context, boolean autoInitialize) {

        // This form leaves parallel syncs off. The framework then runs at most one onPerformSync
        // at a time for this adapter, across all accounts.
        super(context, autoInitialize);

    }

    /**
     * Set up the sync adapter, optionally allowing parallel syncs.
     */
    @SuppressWarnings("deprecation")
    public SyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {

        // With allowParallelSyncs true, syncs for different accounts can run at once. The shared
        // job receiver would then be entered from several threads.
        super(context, autoInitialize, allowParallelSyncs);

    }


    //// Standard implementation ////

    /*
     * Specify the code you want to run in the sync adapter. The entire
     * sync adapter runs in a background thread, so you don't have to set
     * up your own background processing.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        // Log indicate that work is in progress.
        Log.d(TAG, "Synchronizing ...");

        // Get job event receiver.
        JobEventReceiver eventReceiver = ContextWorker.instance(getContext()).eventReceiver();

        // Run the job.
        eventReceiver.run();

    }

}
