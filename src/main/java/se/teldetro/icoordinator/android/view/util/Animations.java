/*
 * Fades a view in while sliding it up into its resting position.
 */
package se.teldetro.icoordinator.android.view.util;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class Animations {

  public static void fadeInFromBelow(final View view) {
    // It starts fully transparent and 10 pixels low, so the animation to alpha 1 and translation 0
    // has a visible distance to cover.
    view.setAlpha(0);
    view.setTranslationY(10);
    view.setVisibility(View.VISIBLE);

    final int shortAnimationDuration = 119;

    view.animate()
        .setDuration(shortAnimationDuration)
        .setInterpolator(new DecelerateInterpolator(0.5f))
        .alpha(1)
        .translationY(0);
  }
}
