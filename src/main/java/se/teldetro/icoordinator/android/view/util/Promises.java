/*
 * Ready-made promise callbacks: a fulfil handler that ignores its value, a reject handler that
 * logs the error under a given tag, and one that passes the error to the activity's panic
 * handling.
 */
package se.teldetro.icoordinator.android.view.util;

import android.util.Log;

import se.teldetro.icoordinator.android.view.secure.SecureActivity;
import se.teldetro.icoordinator.core.util.async.Promise.F;
import se.teldetro.icoordinator.core.util.async.Promise.R;

public class Promises {

  private Promises() {
  }

  /**
   * The method is generic, so it fits a promise of any value type, and it builds a new instance on
   * each call.
   */
  public static <T> F<T> onFulfillDoNothing() {
    return new F<T>() {
      @Override
      public void call(T t) {

      }
    };
  }

  public static R onRejectLogError(final String tag, final String errorMessage) {
    return new R() {
      @Override
      public void call(Throwable error) {
        Log.e(tag, errorMessage, error);
      }
    };
  }

  public static R onRejectPanic(final SecureActivity activity,
                                final String tag,
                                final int message) {
    return new R() {
      @Override
      public void call(Throwable throwable) {
        // The tag and message resource id go to panic exactly as the caller gave them.
        activity.panic(throwable, tag, message);
      }
    };
  }
}
