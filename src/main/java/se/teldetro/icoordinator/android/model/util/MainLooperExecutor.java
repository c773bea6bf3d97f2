/*
 * A single shared Executor that runs each submitted Runnable on the application's main thread.
 */
package se.teldetro.icoordinator.android.model.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

public class MainLooperExecutor implements Executor {

    /**
     * The Handler is bound to the main looper, so post queues the runnable there even from a
     * main-thread caller.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final MainLooperExecutor instance = new MainLooperExecutor();

    private MainLooperExecutor() {
    }

    public static MainLooperExecutor instance() {
        return instance;
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        handler.post(runnable);
    }
}
