/*
 * Drives one pass of RetryControl.retry per run, guarded by a try-lock so passes on the same
 * instance never overlap. The anonymous Retrier receives each replayed request's outcome: a
 * response body is read in full and logged, and an HTTP error response is logged at debug level.
 * When the returned promise settles, thenAlways frees the lock first, and then the rejection
 * handler decides which failures reach the error log.
 */
package se.teldetro.icoordinator.android.worker.job;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.concurrent.Semaphore;

import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.ResponseBody;
import se.teldetro.icoordinator.core.transport.TransportOfflineException;
import se.teldetro.icoordinator.core.transport.auth.AuthenticationException;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.transport.util.RetryControl;
import se.teldetro.icoordinator.core.util.IOUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Runnable that replays queued requests through RetryControl and logs the outcome. Unlike
 * JobEventReceiver, the lock belongs to each instance, so two instances can retry at the same
 * time. The lock is released once a run settles, so the next run retries again.
 */
public class JobRequestRetrier implements Runnable {

    private static final String TAG = "request_retrier";

    private final RetryControl control;
    private final Semaphore lock = new Semaphore(1);

    public JobRequestRetrier(RetryControl control) {
        this.control = control;
    }

    @Override
    public void run() {
        // A run that finds the permit taken returns at once, so a pass still waiting on the
        // network is not doubled.
        if(lock.tryAcquire()) {
            control.retry(100, new RetryControl.Retrier() {
                @Override
                public void onResponseValue(Response response) {
                    try {
                        Optional<ResponseBody> body = response.body();
                        if(body.isPresent()) {
                            InputStream data = body.get().toStream();
                            // A null stream is skipped; otherwise IOUtils.read consumes the whole
                            // body into one string for the debug log.
                            if(data != null) {
                                Log.d(TAG, "Response:\n\n" + IOUtils.read(data));
                            }
                        }
                    } catch (IOException ex) {
                        // A read failure is only logged here and does not reject the retry
                        // promise.
                        Log.e(TAG, "Failed to read response.", ex);
                    }
                }

                @Override
                public void onResponseException(HttpResponseException exception) {
                    // HTTP error responses are logged at debug level, not as errors.
                    Log.d(TAG, "Response exception.", exception);
                }
            })
            .thenAlways(new Promise.A() {
                @Override
                public void call() {
                    lock.release();
                }
            })
            .then(new Promise.F<Void>() {
                @Override
                public void call(Void value) {

                }
            }, new Promise.R() {
                @Override
                public void call(Throwable reason) {
                    // NoSuchElementException, authentication and offline failures end the pass
                    // without an error log; any other cause is logged as unexpected.
                    if(!(reason instanceof NoSuchElementException) && !(reason instanceof AuthenticationException) && !(reason instanceof TransportOfflineException)) {
                        Log.e(TAG, "Unexpected error.", reason);
                    }
                }
            });
        }
    }

}
