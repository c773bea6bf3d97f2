/*
 * Wraps a task that reports a start value and progress, and finishes through a Promise's F and R
 * callbacks. Callers set onStart and onProgress fluently. unwrap then turns the wrapper into a
 * Promise whose task passes both callbacks along and forwards abort to the wrapped task.
 */
package se.teldetro.icoordinator.core.util.async;

import java.io.IOException;

@SuppressWarnings("WeakerAccess")
public class Progress<ST, T> {

    public static interface SimpleTask<ST, T> {
        void call(S<ST> onStart, P onProgress, Promise.F<T> f, Promise.R r);
    }

    public static interface S<T> {
        void call(T value);
    }


    public static interface P {
        void call(long done, long total);
    }


    public static abstract class Task<ST, T> {

        public abstract void call(S<ST> onStart, P onProgress, Promise.F<T> f, Promise.R r)
                throws IOException;

        public void abort() {}
    }


    /**
     * Defaults let tasks call the callbacks even if the caller never sets them.
     */
    S<ST> onStart = new S<ST>() {
        @Override
        public void call(ST value) {
            /* no-op, default callback */
        }
    };

    P onProgress = new P() {
        @Override
        public void call(long done, long total) {
            /* no-op, default callback */
        }
    };

    final Task<ST, T> task;


    /**
     * A SimpleTask cannot throw IOException, and it gets the default abort, which does nothing.
     */
    public Progress(final SimpleTask<ST, T> simpleTask) {

        // Wraps the simple task as a task
        this.task = new Task<ST, T>() {
            @Override
            public void call(S<ST> onStart, P onProgress, Promise.F<T> f, Promise.R r) {
                simpleTask.call(onStart, onProgress, f, r);
            }
        };

    }


    public Progress(Task<ST, T> task) {
        this.task = task;
    }


    public Progress<ST, T> onStart(S<ST> onStart) {
        this.onStart = onStart;
        return this;
    }

    public Progress<ST, T> onProgress(P onProgress) {
        this.onProgress = onProgress;
        return this;
    }

    /**
     * Unwrap to a {@link Promise} that may be executed directly.
     */
    public Promise<T> unwrap() {

        return new Promise<>(new Promise.Task<T>() {

            @Override
            public void call(Promise.F<T> f, Promise.R r) throws IOException {
                // The fields are read when the promise runs, not when unwrap is called, so
                // callbacks set after unwrap but before execution are still used.
                task.call(onStart, onProgress, f, r);
            }

            @Override
            public void abort() {
                task.abort();
            }

        });
    }

}
