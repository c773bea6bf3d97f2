/*
 * Puts one compound drawable at the start or the end of a text view, using relative placement
 * where the platform supports it.
 */
package se.teldetro.icoordinator.android.view.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

public class TextViewUtils {

  private TextViewUtils() {
  }

  public static void setStartIconTo(TextView textView, int iconId) {
    // Start and end drawables from API 17 follow the layout direction, so in right-to-left layouts
    // the icon moves to the right. Older versions use fixed left and right.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // Passing id 0 in the other slots clears them, so any existing top, end or bottom icon is
      // removed.
      textView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0);
    } else {
      textView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
    }
  }

  public static void setEndIconTo(TextView textView, Drawable icon) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, icon, null);
    } else {
      textView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }
  }
}
