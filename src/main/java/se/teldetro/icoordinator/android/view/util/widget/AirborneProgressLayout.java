/*
 * Shows an indeterminate progress bar in place of the layout's children, then swaps the children
 * back in. While the flag is set, each attach to a window hides every child and appends a progress
 * bar that fades in after a short delay. showChildren removes that last child, fades each
 * remaining child in, and clears the flag so later attaches leave the children visible.
 */
package se.teldetro.icoordinator.android.view.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import se.teldetro.icoordinator.android.view.util.Animations;

public class AirborneProgressLayout extends FrameLayout {

    /**
     * True from construction until showChildren runs; it gates both onAttachedToWindow and
     * showChildren.
     */
    private boolean isShowingProgressBar = true;

    public AirborneProgressLayout(Context context) {
        this(context, null);
    }

    public AirborneProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirborneProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach before showChildren hides all current children and appends a new progress
        // bar. Once the children are shown, a later attach leaves them shown.
        if (isShowingProgressBar) {
            hideChildren();
            showProgressBar();
        }
    }

    private void hideChildren() {
        int i = getChildCount();
        // Counts down from the last index to 0; with 3 children it visits 2, 1, 0, and with none
        // the body never runs.
        while (i-- != 0) {
            View v = getChildAt(i);
            v.setVisibility(GONE);
        }
    }

    private void showProgressBar() {
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(layoutParams);
        // Starting at alpha 0 keeps the bar unseen through the 149 ms delay before its 239 ms
        // decelerating fade-in.
        progressBar.setAlpha(0f);
        progressBar.setVisibility(VISIBLE);
        progressBar.animate()
                .setStartDelay(149L)
                .setDuration(239L)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .alpha(1f)
                .start();
        // Adding at getChildCount() places the bar after every child, which is the position
        // showChildren removes.
        addView(progressBar, getChildCount());
    }

    public void showChildren() {
        if (isShowingProgressBar) {
            // The progress bar is the last child
            removeViewAt(getChildCount() - 1);
            int i = getChildCount();
            while (i-- != 0) {
                Animations.fadeInFromBelow(getChildAt(i));
            }
        }
        // Set even when already false, so a second call removes and animates nothing.
        isShowingProgressBar = false;
    }
}
