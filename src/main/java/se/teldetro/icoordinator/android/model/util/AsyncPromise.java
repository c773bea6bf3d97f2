/*
 * Runs a caller's task on an AsyncTask background thread instead of the calling thread, and hands
 * the promise's fulfill and reject callbacks to it. Both constructors wrap their task the same
 * way. Any Throwable the task throws is passed to reject, so a failure settles the promise rather
 * than escaping the background thread.
 */
package se.teldetro.icoordinator.android.model.util;

import android.os.AsyncTask;

import se.teldetro.icoordinator.core.util.async.Promise;

public class AsyncPromise<T> extends Promise<T> {

    public AsyncPromise(final Task<T> task) {
        super(new Task<T>() {
            @Override
            public void call(final F fulfill, final R reject) {
                // The AsyncTask is created and started only when the outer Task is called, so the
                // background work starts then. AsyncTask.execute is meant to be called from the
                // main thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            task.call(fulfill, reject);
                        } catch (Throwable throwable) {
                            // Errors, not just exceptions, end up here as the rejection reason.
                            reject.call(throwable);
                        }
                        return null;
                    }
                }.execute();
            }
        });
    }

    public AsyncPromise(final SimpleTask<T> task) {
        super(new Task<T>() {
            @Override
            public void call(final F fulfill, final R reject) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            task.call(fulfill, reject);
                        } catch (Throwable throwable) {
                            reject.call(throwable);
                        }
                        return null;
                    }
                }.execute();
            }
        });
    }
}
