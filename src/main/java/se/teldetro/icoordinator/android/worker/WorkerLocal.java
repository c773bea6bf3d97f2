/*
 * Runs a fixed list of jobs every five seconds on one background thread, but only while the
 * application monitor reports something visible. register() starts the periodic schedule when none
 * is active. The first tick that finds nothing visible cancels the schedule and clears
 * schedulerFuture, so a later register() starts it again. schedulerFuture is shared between the
 * caller's thread and the scheduler thread, hence the atomic reference.
 */
package se.teldetro.icoordinator.android.worker;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import se.teldetro.icoordinator.android.MonitoredApplication;

/**
 * Schedules local only background processing.
 */
public class WorkerLocal {


    //// Private implementation ////

    /**
     * Scheduler job
     */
    private class JobScheduler implements Runnable {

        @Override
        public void run() {

            // Checked on every tick, so the schedule survives only while the application is
            // visible.
            if(MonitoredApplication.monitor().isAnyVisible()) {

                // While in the foreground execute all jobs

                for(Runnable job : jobs) {

                    // Each job is isolated: a throwable is logged and the remaining jobs still
                    // run. If an exception escaped, scheduleAtFixedRate would stop all later
                    // ticks.
                    try {

                        job.run();

                    } catch(Throwable ex) {

                        Log.w(TAG, ex);

                    }

                }

            } else {

                // While in the background cancel the scheduled jobs

                ScheduledFuture scheduledFuture = schedulerFuture.getAndSet(null);

                // getAndSet clears the reference atomically, so register() then sees null and can
                // reschedule. cancel(false) lets the current tick finish without interruption.
                if(scheduledFuture != null) {

                    scheduledFuture.cancel(false);

                }

            }

        }

    }


    //// Constants ////

    private static final String TAG = "worker_local";

    /**
     * The first tick runs five seconds after register(), then every five seconds measured between
     * start times.
     */
    private static final long INITIAL_DELAY = 5;

    private static final long PERIOD = 5;

    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;


    //// Variable declarations ////

    @NonNull
    final AtomicReference<ScheduledFuture<?>> schedulerFuture;

    /**
     * Held as given, not copied, and run in list order on the scheduler thread.
     */
    @NonNull
    final List<Runnable> jobs;

    /**
     * A single thread means ticks and jobs never overlap.
     */
    @NonNull
    private final ScheduledExecutorService scheduler;


    //// Constructor ////

    public WorkerLocal(@NonNull List<Runnable> jobs) {

        this.scheduler = Executors.newSingleThreadScheduledExecutor();

        this.schedulerFuture = new AtomicReference<>(null);

        this.jobs = jobs;

    }


    //// API ////

    /**
     * Register all jobs.
     */
    public synchronized void register() {

        // synchronized together with this null check stops concurrent calls from creating two
        // schedules. A non-null future means a schedule is already running.
        if(schedulerFuture.get() == null) {

            schedulerFuture.set(

                    scheduler.scheduleAtFixedRate(
                            new JobScheduler(), INITIAL_DELAY, PERIOD, TIME_UNIT));

        }

    }

}
