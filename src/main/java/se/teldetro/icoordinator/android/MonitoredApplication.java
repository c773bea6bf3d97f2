/*
 * Tracks, across the whole process, whether any activity is visible or resumed, by counting
 * lifecycle callbacks in one static monitor that the application registers at start-up; other code
 * reads these checks through monitor(). Each time an activity resumes, network status is also
 * broadcast and the context worker is scheduled.
 */
package se.teldetro.icoordinator.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicLong;

import se.teldetro.icoordinator.android.worker.ContextWorker;
import se.teldetro.icoordinator.android.worker.internal.event.SystemEventDispatcher;

public class MonitoredApplication extends Application {

    /**
     * Created when the class loads, so monitor() always returns the same object; before onCreate
     * registers it, every counter is zero and both checks return false.
     */
    private final static RealMonitor MONITOR = new RealMonitor();

    public static Monitor monitor() {
        return MONITOR;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From here on, the counters follow the lifecycle of every activity in the process.
        registerActivityLifecycleCallbacks(MONITOR);
    }

    public interface Monitor {

        boolean isAnyVisible();

        boolean isAnyInForeground();
    }

    private static class RealMonitor implements Application.ActivityLifecycleCallbacks, Monitor {

        // Some activity is visible (in foreground) while more have been started (resumed) than stopped (paused).

        private final AtomicLong started = new AtomicLong(0);

        private final AtomicLong resumed = new AtomicLong(0);

        private final AtomicLong paused = new AtomicLong(0);

        private final AtomicLong stopped = new AtomicLong(0);

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // do nothing
        }

        @Override
        public void onActivityStarted(Activity activity) {
            started.incrementAndGet();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumed.incrementAndGet();

            // Runs on every resume, not only the first, so returning to any activity sends the
            // network status again and schedules the worker again.
            SystemEventDispatcher.broadcastNetworkStatus(activity);
            ContextWorker.instance(activity).schedule();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            paused.incrementAndGet();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            stopped.incrementAndGet();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // do nothing
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // do nothing
        }

        @Override
        public boolean isAnyVisible() {
            // The counters only ever grow, so their difference is the number of activities that
            // have started but not stopped. For example, started 3 and stopped 2 gives 3 > 2,
            // which is true; after a third stop, 3 > 3 is false.
            return started.get() > stopped.get();
        }

        @Override
        public boolean isAnyInForeground() {
            return resumed.get() > paused.get();
        }
    }
}
