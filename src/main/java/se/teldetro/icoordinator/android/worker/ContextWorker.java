package se.teldetro.icoordinator.android.worker;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Arrays;

import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.worker.job.JobEventReceiver;
import se.teldetro.icoordinator.android.worker.job.JobRequestRetrier;
import se.teldetro.icoordinator.core.Session;

/**
 * Schedules background processing.
 */
public class ContextWorker {


    //// Variable declarations ////

    private static ContextWorker instance;

    @NonNull
    private final JobEventReceiver jobEventReceiver;

    @NonNull
    private final WorkerSystem workerSystem;

    @NonNull
    private final WorkerLocal workerLocal;


    //// Singleton ////

    /**
     * Get singleton instance.
     *
     * @param context Current context.
     * @return Singleton instance.
     */
    public static synchronized ContextWorker instance(@NonNull Context context) {

        // The class-level lock ensures only one instance exists, even when several components ask
        // for it at once.
        if (instance == null) {

            instance = new ContextWorker(context);

        }

        return instance;

    }


    //// Constructor ////

    /**
     * Create instance.
     *
     * @param context Current application context.
     */
    private ContextWorker(@NonNull final Context context) {

        // Building the worker also obtains the core context and session for the same context.
        Session.Control sessionControl = ContextCore.instance(context).session().control();

        // Create job event receiver
        jobEventReceiver = new JobEventReceiver(context, sessionControl.events());

        // Create workers

        // - Worker with access to a constant context
        workerSystem = new WorkerSystem(context);

        // - Worker that only works in the local process
        workerLocal = new WorkerLocal(Arrays.<Runnable>asList(
                jobEventReceiver, new JobRequestRetrier(sessionControl.retries())));

    }


    //// API ////

    /**
     * Schedule workers.
     */
    public void schedule() {

        // Both registrations do nothing more when repeated. The sync account is only configured
        // when it is first added, and the local scheduler only starts when none is running.
        workerSystem.register();

        workerLocal.register();

    }

    /**
     * Get job event receiver
     *
     * @return Job event receiver.
     */
    public JobEventReceiver eventReceiver() {

        // The sync adapter runs this same receiver, so the local worker and system sync share one
        // job object.
        return jobEventReceiver;

    }

}
