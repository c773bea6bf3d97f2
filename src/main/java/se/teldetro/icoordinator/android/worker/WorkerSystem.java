package se.teldetro.icoordinator.android.worker;

import android.content.Context;
import android.support.annotation.NonNull;

import se.teldetro.icoordinator.android.worker.internal.sync.SyncUtils;

/**
 * Schedules background system processing.
 */
public class WorkerSystem {


    //// Variable declarations ////

    @NonNull
    private final Context context;


    //// Constructor ////

    /**
     * Create worker.
     *
     * @param context Current context.
     */
    public WorkerSystem(@NonNull final Context context) {

        // The context is kept for the life of this worker and is used on every register() call.
        this.context = context;

    }


    //// API ////

    /**
     * Register all work to be done.
     */
    public void register() {

        // Repeated calls do nothing more once the sync account exists.
        SyncUtils.createSyncAccount(context);

    }

}
