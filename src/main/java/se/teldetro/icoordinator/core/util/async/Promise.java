/*
 * A lazy, callback-based promise: the stored task runs only when then(F, R), run or await starts
 * it, and each such call runs the task again. The then overloads that take a handler return a new
 * promise whose task subscribes to this one and passes the value or error through a Then handler.
 * Starting the last promise of a chain therefore re-runs the chain from its head. Abort travels
 * the other way: lift calls the task's abort, and for a chained promise that calls onAbort, which
 * by default lifts the upstream promise.
 */
package se.teldetro.icoordinator.core.util.async;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class Promise<T> implements Runnable {

	public static abstract class Task<T> {
		public void abort() {}

		public abstract void call(F<T> fulfill, R reject) throws Exception;
	}

	public interface SimpleTask<T> {
		void call(F<T> fulfill, R reject);
	}

	public static abstract class Then<I, O> {
		public void onReject(Throwable e, F<O> fulfill, R reject) {
			reject.call(e);
		}

		public void onAbort(Promise<I> promise) {
			promise.lift();
		}

		public abstract void onFulfill(I input, F<O> fulfill, R reject) throws Exception;
	}

	public interface SimpleThen<I, O> {
		void call(I input, F<O> fulfill, R reject);
	}

	public interface A {
		void call();
	}
	
	public interface F<T> {
		void call(T value) throws Exception;
	}
	
	public interface R {
		void call(Throwable e);
	}
	
	private final Task<T> task;

	public Promise(Task<T> task) {
		this.task = task;
	}
	
	public Promise(final SimpleTask<T> simpleTask) {
		task = new Task<T>() {
			@Override
			public void call(F<T> fulfill, R reject) {
				simpleTask.call(fulfill, reject);
			}
		};
	}
	
	/**
	 * A task that throws, including a fulfill that throws while the task calls it synchronously,
	 * ends in reject, so reject can follow a fulfill that already ran.
	 */
	public void then(F<T> fulfill, R reject) {
		try {
			task.call(fulfill, reject);
		} catch (Throwable e) {
			reject.call(e);
		}
	}
	
	@Override
	public void run() {
		// Starts the task only for its side effects; its value, error and any thrown exception are
		// all discarded.
		try {
			task.call(new F<T>() {
				@Override
				public void call(T value) {}
			}, new R() {
				@Override
				public void call(Throwable e) {}
			});
		} catch (Throwable e) {}
	}
	
	public void lift() {
		task.abort();
	}
	
	public T await() {
		// TimeUnit saturates this huge duration, so the wait has no practical limit.
		return await(Long.MAX_VALUE, TimeUnit.DAYS);
	}
	
	public T await(long timeout, TimeUnit unit) {
		try {
			// The semaphore starts with no permits; the first callback to fire, possibly on
			// another thread, releases one, and the atomic references carry its outcome back to
			// the waiting thread.
			final Semaphore semaphore = new Semaphore(0);
			final AtomicReference<T> result = new AtomicReference<T>(null);
			final AtomicReference<Throwable> error = new AtomicReference<Throwable>(null); 
			then(new F<T>() {
				@Override
				public void call(T value) {
					result.set(value);
					semaphore.release();
				}
			}, new R() {
				@Override
				public void call(Throwable e) {
					error.set(e);
					semaphore.release();
				}
			});
			// On timeout the task is not lifted and may still fire later; the TimeoutException
			// reaches the caller unchecked through rethrow.
			if (!semaphore.tryAcquire(timeout, unit)) {
				throw new TimeoutException();
			}
			Throwable e = error.get();
			if (e != null) {
				// The task's own error is thrown unchanged, even when it is a checked exception.
				throw e;
			}
			return result.get();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	public <U> Promise<U> then(final Then<T, U> then) {
		return new Promise<U>(new Task<U>() {
			@Override
			public void call(final F<U> fulfill, final R reject) {
				// Subscribing upstream happens only when the new promise is started, not when it
				// is built.
				Promise.this.then(new F<T>() {
					@Override
					public void call(T value) throws Exception {
						then.onFulfill(value, fulfill, reject);
					}
				}, new R() {
					@Override
					public void call(Throwable e) {
						then.onReject(e, fulfill, reject);
					}
				});
			}
			@Override
			public void abort() {
				then.onAbort(Promise.this);
			}
		});
	}

	public <U> Promise<U> then(final SimpleThen<T, U> then) {
		return then(new Then<T, U>() {
			@Override
			public void onFulfill(T input, F<U> fulfill, R reject) {
				then.call(input, fulfill, reject);
			}
		});
	}

	public <U> Promise<U> then(final Promise<U> promise) {
		return then(new Then<T, U>() {
			@Override
			public void onFulfill(T input, F<U> fulfill, R reject) {
				promise.then(fulfill, reject);
			}
		});
	}

	public Promise<Void> then(final Runnable runnable) {
		return then(new Then<T, Void>() {
			@Override
			public void onFulfill(T input, F<Void> fulfill, R reject) throws Exception {
				runnable.run();
				fulfill.call(null);
			}
		});
	}

	public <U> Promise<U> then(final Callable<U> callable) {
		return then(new Then<T, U>() {
			@Override
			public void onFulfill(T input, F<U> fulfill, R reject) throws Exception {
				// An exception from the callable propagates out of fulfill; when the upstream task
				// fulfills synchronously, the catch in then(F, R) routes it to reject.
				fulfill.call(callable.call());
			}
		});
	}

	public Promise<T> thenAlways(final A always) {
		return then(new Then<T, T>() {
			@Override
			public void onFulfill(T input, F<T> fulfill, R reject) throws Exception {
				always.call();
				// A failure downstream goes to reject here, so it does not reach onReject and run
				// always a second time.
				try {
					fulfill.call(input);
				} catch (Throwable e) {
					reject.call(e);
				}
			}

			@Override
			public void onReject(Throwable e, F<T> fulfill, R reject) {
				// always runs before the error is forwarded.
				always.call();
				reject.call(e);
			}
		});
	}

	public <U> Promise<U> thenFulfillWith(final U o) {
		return then(new Then<T, U>() {
			@Override
			public void onFulfill(T input, F<U> fulfill, R reject) throws Exception {
				fulfill.call(o);
			}
		});
	}

	public <U> Promise<U> thenCastTo(final Class<U> c) {
		return then(new Then<T, U>() {
			@Override
			public void onFulfill(T input, F<U> fulfill, R reject) throws Exception {
				// A type mismatch throws ClassCastException, while a null input passes through as
				// null.
				fulfill.call(c.cast(input));
			}
		});
	}

	public Promise<T> toExecutor(final Executor executor) {
		return then(new Then<T, T>() {
			@Override
			public void onFulfill(final T input, final F<T> fulfill, final R reject) {
				// Only the hand-off runs on the caller's thread; downstream handlers run on the
				// executor, and their failures go to reject because the outer catch in then(F, R)
				// no longer covers them.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							fulfill.call(input);
						} catch (Throwable e) {
							reject.call(e);
						}
					}
				});
			}

			@Override
			public void onReject(final Throwable e, F<T> fulfill, final R reject) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						reject.call(e);
					}
				});
			}
		});
	}

}
