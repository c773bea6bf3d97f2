package se.teldetro.icoordinator.core.util.async;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import se.teldetro.icoordinator.core.util.async.Promise.F;
import se.teldetro.icoordinator.core.util.async.Promise.R;
import se.teldetro.icoordinator.core.util.async.Promise.Task;

/**
 * A useful collection of methods for manipulating Promises
 */
public class PromiseUtils {
    static final Object schedulerLock = new Object();
    static ScheduledExecutorService scheduler = null;

    private PromiseUtils() {
        // Prevent instantiation
    }

    /**
     * Supply a ScheduledExecutor to be used for delayed calls
     */
    public static void setScheduler(ScheduledExecutorService s) {
        // The previous scheduler is shut down when it is replaced, so setScheduler takes over the
        // executor passed in. Passing null makes the next fulfillAfter create a default one again.
        synchronized (schedulerLock) {
            if (scheduler != null) {
                scheduler.shutdown();
            }
            scheduler = s;
        }
    }

    /**
     * Returns a Promise which fulfills only when all of the given promises are
     * fulfilled. The fulfilled value is a list containing the values of all of
     * the given promises, in the order they were given.
     * <p>
     * If any of the given promises rejects, the returned promise rejects, and
     * all the other promises which have not yet fulfilled are lifted.
     * 
     * @param list A collection of promises to be waited upon
     * @return A promise which resolves to the list of results of the given
     * promises.
     */
    public static <T> Promise<List<T>> allOf(final List<Promise<T>> list) {
        // Total number of promises
        final int size = list.size();
        // Used to detect when the last promise settles
        final AtomicInteger fulfillCounter = new AtomicInteger(size); 
        // Store the results and safely detect when a promise fulfills
        final AtomicReferenceArray<T> results = new AtomicReferenceArray<T>(size);
        // Used to tell other promises to give up early on error
        final AtomicBoolean isAborting = new AtomicBoolean(false);
        // Special case of zero promises
        return (size == 0) ? (PromiseUtils.<List<T>>fulfillWith(Collections.<T>emptyList())) :
            new Promise<List<T>>(new Task<List<T>>() {
                @Override
                public void call(final F<List<T>> fulfill, final R reject) {
                    // With size zero this loop would subscribe nothing and the counter would never
                    // reach zero, which is why the empty case above is settled by fulfillWith.
                    // Once a rejection has set isAborting, no further promises are subscribed. The
                    // unfinished ones have already been lifted by liftAllExcept.
                    for (int i = 0; i < size && !isAborting.get(); i++) {
                        final int index = i;
                        list.get(index).then(new F<T>() {
                            @Override
                            public void call(T x) throws Exception {
                                // results.getAndSet ensures we only count a
                                // promise once
                                if (results.getAndSet(index, x) == null && fulfillCounter.decrementAndGet() == 0) {
                                    // If we're waiting on zero more results, we're done
                                    List<T> listResult = new ArrayList<>(size);
                                    for (int i = 0; i < size; i++) {
                                        listResult.add(results.get(i));
                                    }
                                    fulfill.call(listResult);
                                }
                            }
                        }, new R() {
                            @Override
                            public void call(Throwable x) {
                                // The other promises are lifted before the caller sees the
                                // rejection.
                                liftAllExcept(index);
                                reject.call(x);
                            }
                        });
                    }
                }

                // Lifts every promise except index whose slot is still null, then sets isAborting
                // so that later rejections or an abort lift nothing more. abort passes -1, which
                // matches no position, so all unfinished promises are lifted.
                final void liftAllExcept(int index) {
                    if (!isAborting.get()) {
                        // Tell the other promises to give up early
                        for (int i = 0; i < size; i++) {
                            if (i != index && results.get(i) == null) {
                                list.get(i).lift();
                            }
                        }
                        isAborting.set(true);
                    }
                }

                @Override
                public void abort() {
                    liftAllExcept(-1);
                }

            });
    }

    /**
     * Returns a Promise which fulfills only when all of the given promises are
     * fulfilled. The fulfilled value is a list containing the values of all of
     * the given promises, in the order they were given.
     * <p>
     * If any of the given promises rejects, the returned promise rejects, and
     * all the other promises which have not yet fulfilled are lifted.
     * 
     * @param promises A collection of promises to be waited upon
     * @return A promise which resolves to the list of results of the given
     * promises.
     */
    @SafeVarargs
    public static <T> Promise<List<T>> allOf(final Promise<T>... promises) {
        return allOf(Arrays.asList(promises));
    }

    /**
     * Returns a Promise which fulfills with the result of the first of the
     * given promises, in the order given, to fulfill.
     * <p>
     * If all the given promises reject, the returned promise rejects with a
     * {@link NoMatchException}.
     * 
     * @param promises The input promises
     * @return A promise which waits for the first of the given promises
     */
    public static <T> Promise<T> firstOf(List<Promise<T>> promises) {
        // Every value is accepted and no exception is, so a rejected promise is skipped and the
        // next one in list order is awaited. The promises are waited on one after another, not
        // raced.
        return firstAcceptedOf(new Predicate<T>() {

            @Override
            public boolean acceptValue(T value) {
                return true;
            }

            @Override
            public boolean acceptException(Throwable x) {
                return false;
            }

        }, promises);
    }

    /**
     * Returns a Promise which fulfills with the result of the first of the
     * given promises, in the order given, to fulfill.
     * <p>
     * If all the given promises reject, the returned promise rejects with a
     * {@link NoMatchException}.
     * 
     * @param promises The input promises
     * @return A promise which waits for the first of the given promises
     */
    @SafeVarargs
    public static <T> Promise<T> firstOf(final Promise<T>... promises) {
        return firstOf(Arrays.asList(promises));
    }

    /**
     * Returns a Promise which fulfills with the result of the first of the
     * given promises, in the order given, whose value is accepted by
     * {@code test}.
     * <p>
     * If {@code test} accepts an exception, the returned promise rejects with
     * it. If none of the given promises is accepted, the returned promise
     * rejects with a {@link NoMatchException}.
     * 
     * @param test A filter which decides if a promise's value or exception is
     * accepted
     * @param list List of input Promise
     * @return A promise which waits for the first of the given promises which
     * satisfies the given predicate
     */
    public static <T> Promise<T> firstAcceptedOf(final Predicate<T> test, final List<Promise<T>> list) {
        // The position is kept outside the Task, so each re-entry of call takes the next index.
        // With three promises whose values are all refused, c runs 0, 1 and 2, and the fourth
        // entry sees 3 and rejects with NoMatchException. An empty list rejects at once.
        final AtomicInteger counter = new AtomicInteger(0);
        final int size = list.size();
        return new Promise<T>(new Task<T>() {
            @Override
            public void call(final F<T> fulfill, final R reject) {
                int c = counter.getAndIncrement();
                if (c >= size) {
                    reject.call(new NoMatchException());
                } else {
                    list.get(c).then(new F<T>() {
                        @Override
                        public void call(T x) throws Exception {
                            if (test.acceptValue(x)) {
                                fulfill.call(x);
                            } else {
                                next(fulfill, reject);
                            }
                        }
                    }, new R() {
                        @Override
                        public void call(Throwable t) {
                            if (test.acceptException(t)) {
                                reject.call(t);
                            } else {
                                try {
                                    next(fulfill, reject);
                                } catch (Throwable x) {
                                    // This call(x) is the rejection handler itself. An exception
                                    // thrown while moving on is offered to test.acceptException,
                                    // and unless it is accepted, that promise is skipped too.
                                    call(x);
                                }
                            }
                        }
                    });
                }
            }

            // This helper exists because an unqualified call(fulfill, reject) inside the anonymous
            // F and R below would resolve only against their own call methods. next reaches the
            // Task's call, which moves on to the next promise in the list.
            final void next(final F<T> fulfill, final R reject) {
                call(fulfill, reject);
            }
        });
    }

    /**
     * Returns a Promise which fulfills with the result of the first of the
     * given promises, in the order given, whose value is accepted by
     * {@code test}.
     * <p>
     * If {@code test} accepts an exception, the returned promise rejects with
     * it. If none of the given promises is accepted, the returned promise
     * rejects with a {@link NoMatchException}.
     * 
     * @param test A filter which decides if a promise's value or exception is
     * accepted
     * @param promises List of input Promise
     * @return A promise which waits for the first of the given promises which
     * satisfies the given predicate
     */
    @SafeVarargs
    public static <T> Promise<T> firstAcceptedOf(final Predicate<T> test, final Promise<T>... promises) {
        return firstAcceptedOf(test, Arrays.asList(promises));
    }

    /**
     * Returns a Promise which waits on the given promise repeatedly. It
     * fulfills once the predicate does not accept a value, and rejects once the
     * predicate does not accept an exception.
     * 
     * @param f A function which the caller uses to decide if the loop should be
     * executed again
     * @param promise The promise to be retried
     * @return A promise which waits for value
     */
    public static <T> Promise<Void> repeat(final Predicate<T> f, final Promise<T> promise) {
        return new Promise<>(new Task<Void>() {
            @Override
            public void call(final F<Void> fulfill, final R reject) {
                // Each iteration subscribes to the same promise instance again. The loop ends when
                // f refuses a value, which fulfills with null, or refuses an exception, which
                // rejects with that exception.
                promise.then(new F<T>() {
                    @Override
                    public void call(T x) throws Exception {
                        if (!f.acceptValue(x)) {
                            fulfill.call(null);
                        } else {
                            next(fulfill, reject);
                        }
                    }
                }, new R() {
                    @Override
                    public void call(Throwable t) {
                        if (!f.acceptException(t)) {
                            reject.call(t);
                        } else {
                            try {
                                next(fulfill, reject);
                            } catch (Throwable x) {
                                // This call(x) re-enters this rejection handler. If f accepts the
                                // exception the loop goes on, otherwise the returned promise
                                // rejects with it.
                                call(x);
                            }
                        }
                    }
                });
            }

            // Same reason as in firstAcceptedOf: inside the anonymous F and R, an unqualified call
            // would not reach the Task's call.
            final void next(final F<Void> fulfill, final R reject) {
                call(fulfill, reject);
            }
        });
    }

    /**
     * <p>
     * Returns a Promise which waits for {@code x} iterations
     * 
     * @param x The number of iterations; values below 1 behave like 1
     * @param promise The promise to be retried
     * @return A promise which waits for value
     * @see PromiseUtils#repeat(Predicate, Promise)
     */
    public static <T> Promise<Void> repeat(final int x, final Promise<T> promise) {
        // For example, with x = 3, decrementAndGet yields 2, 1 and 0, so two values are accepted
        // and the loop stops after the third. With x = 0 the first decrement yields -1, giving one
        // iteration. The counter belongs to this one returned promise.
        final AtomicInteger counter = new AtomicInteger(x);
        return repeat(new Predicate<T>() {
            @Override
            public boolean acceptValue(T value) {
                // Keep going until x iterations have completed
                return counter.decrementAndGet() > 0;
            }

            @Override
            public boolean acceptException(Throwable x) {
                // Exceptions are never retried; the returned promise rejects
                return false;
            }
        }, promise);
    }

    /**
     * <p>
     * Returns a Promise which runs the given {@link Runnable}. NOTE: A
     * runnable cannot be cancelled
     * 
     * @param x The Runnable to be executed
     * @return A promise which fulfills if the given runnable completes.
     * @see #call(Callable)
     */
    public static Promise<Void> run(final Runnable x) {
        return new Promise<>(new Task<Void>() {
            @Override
            public void call(Promise.F<Void> fulfill, Promise.R reject) throws Exception {
                x.run();
                // fulfill is reached only when run returns normally.
                fulfill.call(null);
            }
        });
    }

    /**
     * <p>
     * Returns a Promise which calls the given {@link Callable}. Will return the
     * thrown exception on error.
     * 
     * @param c The callable to be executed
     * @return A promise which fulfills with the value returned from the given
     * Callable, or rejects if the Callable throws an exception
     * @see #run(Runnable)
     */
    public static <T> Promise<T> call(final Callable<T> c) {
        return new Promise<>(new Task<T>() {
            @Override
            public void call(Promise.F<T> fulfill, Promise.R reject) throws Exception {
                // The Callable's return value, null included, is passed straight to fulfill. An
                // exception it throws propagates out of this call.
                fulfill.call(c.call());
            }
        });
    }

    /**
     * <p>
     * Returns a Promise which fulfills after N time units have passed. The
     * scheduler can be injected using
     * {@link PromiseUtils#setScheduler(ScheduledExecutorService)}
     * <p>
     * The {@link Promise} returned by {@link PromiseUtils#fulfillAfter(long, TimeUnit)} is
     * not cancellable.
     * 
     * @param x The delay
     * @param u The Time unit
     * @return A promise which is fulfilled when the given time has passed
     */
    public static Promise<Void> fulfillAfter(final long x, final TimeUnit u) {
        return new Promise<>(new Task<Void>() {
            @Override
            public void call(final F<Void> fulfill, final R reject) {
                // The default single-thread scheduler is created on first use, under the same lock
                // that setScheduler takes, so two tasks starting together create only one. The
                // timer is set under it too, so setScheduler waits until it is set.
                synchronized (schedulerLock) {
                    if (scheduler == null) {
                        scheduler = Executors.newSingleThreadScheduledExecutor();
                    }

                    scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If fulfill throws on the scheduler thread, the failure is handed
                                // to reject.
                                fulfill.call(null);
                            } catch (Throwable e) {
                                reject.call(e);
                            }
                        }
                    }, x, u);
                }
            }
        });
    }

    /**
     * <p>
     * Constructs a Promise which fulfills with the given value
     * 
     * @param value a value of type T
     * @return An already fulfilled promise
     */
    public static <T> Promise<T> fulfillWith(final T value) {
        return new Promise<>(new Task<T>() {
            @Override
            public void call(F<T> fulfill, R reject) throws Exception {
                fulfill.call(value);
            }
        });
    }

    /**
     * <p>
     * Constructs a Promise which is rejected with the given {@link Throwable}
     * 
     * @param x an instance of a Throwable
     * @return a rejected Promise
     */
    public static <T> Promise<T> rejectWith(final Throwable x) {
        return new Promise<>(new Task<T>() {
            @Override
            public void call(F<T> fulfill, R reject) {
                reject.call(x);
            }
        });
    }

    /**
     * An interface for a combination of an {@code if}-statement and a
     * {@code catch}-statement
     */
    public static interface Predicate<T> {
        /**
         * @param value The value emitted from the {@link Promise}
         * @return true if the value is accepted
         */
        boolean acceptValue(T value);

        /**
         * @param t The {@link Throwable} thrown
         * @return true if the Throwable is accepted
         */
        boolean acceptException(Throwable t);
    }

    /**
     * This {@link Exception} will be emitted when no value is accepted by the
     * {@link Predicate}.
     */
    public static class NoMatchException extends Exception {
    }

}
