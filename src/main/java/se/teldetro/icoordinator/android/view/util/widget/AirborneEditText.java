package se.teldetro.icoordinator.android.view.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.util.TextViewUtils;
import se.teldetro.icoordinator.android.view.util.form.FieldValidator;

/**
 * EditText that shows errors in its own popup below the field, tints its background and sets an
 * end icon. It also re-validates on every text change when a FieldValidator is set.
 */
public class AirborneEditText extends EditText {

    /**
     * Starts true, so a field with no validator reports itself valid. It is still null while the
     * super constructor runs, which onTextChanged relies on.
     */
    private final AtomicBoolean isValid = new AtomicBoolean(true);
    private Drawable errorBackground;
    private int errorFilterColor;
    private Drawable errorIcon;
    private int errorMargin;
    private int errorTextAppearance;
    private int errorTextColor;
    private PopupWindow popupWindow = null;
    private FieldValidator validator = null;

    public AirborneEditText(Context context) {
        this(context, null);
    }

    public AirborneEditText(Context context, AttributeSet attr) {
        this(context, attr, android.R.attr.editTextStyle);
    }

    public AirborneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AirborneEditText,
                defStyleAttr, android.R.style.TextAppearance_DeviceDefault_Widget_EditText);

        errorBackground = a.getDrawable(R.styleable.AirborneEditText_errorBackground);
        errorFilterColor = a.getColor(R.styleable.AirborneEditText_errorFilterColor, Color.RED);
        errorIcon = a.getDrawable(R.styleable.AirborneEditText_errorIcon);
        errorMargin = a.getDimensionPixelSize(R.styleable.AirborneEditText_errorMargin, 0);
        errorTextAppearance = a.getResourceId(R.styleable.AirborneEditText_errorTextAppearance, android.R.style.TextAppearance_DeviceDefault_Small);
        errorTextColor = a.getColor(R.styleable.AirborneEditText_errorTextColor, Color.RED);

        a.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A popup needs a live window, so any tint or popup is cleared on attach and again on
        // detach.
        clearError();
    }

    /**
     * Does nothing further when no popup is shown, so it may be called repeatedly.
     */
    final void clearError() {
        Drawable background = getBackground();
        if (background != null)
            background.clearColorFilter();
        if (popupWindow != null) {
            popupWindow.getContentView().clearAnimation();
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearError();
    }

    @Override
    public void setError(CharSequence error) {
        // The icon is passed only with an error, so clearing the error also removes the end icon.
        setError(error, error != null ? errorIcon : null);
    }

    @Override
    public void setError(CharSequence error, Drawable icon) {
        TextViewUtils.setEndIconTo(this, icon);
        if (error != null) {
            Drawable background = getBackground();
            if (background != null)
                background.mutate().setColorFilter(errorFilterColor, PorterDuff.Mode.SRC_ATOP);
            // An existing popup only gets new text, so repeated errors do not rebuild it or replay
            // the fade-in. A fade-out still under way is cancelled, with its removal, and undone.
            if (popupWindow != null) {
                popupWindow.getContentView().animate().cancel();
                popupWindow.getContentView().animate().setDuration(79L).alpha(1f);
                ((TextView) popupWindow.getContentView()).setText(error);
                return;
            }

            final TextView errorView = new TextView(getContext());
            errorView.setBackground(errorBackground);
            errorView.setTextAppearance(getContext(), errorTextAppearance);
            errorView.setTextColor(errorTextColor);
            errorView.setText(error);

            int errorWidth;
            int errorHeight;
            if (errorBackground != null) {
                errorWidth = errorBackground.getIntrinsicWidth();
                // -1 means the drawable has no intrinsic size, so the field width and line height
                // are used.
                if (errorWidth == -1)
                    errorWidth = getWidth();
                errorHeight = errorBackground.getIntrinsicHeight();
                if (errorHeight == -1)
                    errorHeight = getLineHeight();
            } else {
                errorWidth = getWidth();
                errorHeight = getLineHeight();
            }
            errorView.setAlpha(0f); // Hide until the animation starts

            // Not focusable, so the field keeps focus and typing goes on while the popup is shown.
            popupWindow = new PopupWindow(errorView, errorWidth, errorHeight, false);
            // Window animation is turned off because fading is done on the content view instead.
            popupWindow.setAnimationStyle(0);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.showAsDropDown(this, 0, errorMargin);

            errorView.animate().setDuration(79L).alpha(1f);
        } else if (popupWindow != null) {
            // The popup stays in place until the 95 ms fade ends, then clearError removes it,
            // unless a new error cancels the fade first.
            popupWindow.getContentView().animate().setDuration(95L).alpha(0f)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            clearError();
                        }
                    });
        } else {
            clearError();
        }
    }

    /**
     * validate() calls setError on this view, so every edit also updates the popup.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // May be called from the super constructor before the fields are initialized
        if (isValid != null)
            isValid.set(validator == null || validator.validate(this));
    }

    /**
     * Returns whether or not the contents of this EditText are considered valid.
     *
     * @return whether or not the contents of this EditText are considered valid
     */
    public boolean isValid() {
        return isValid.get();
    }

    /**
     * Sets a FieldValidator to use to determine whether or not this EditText is valid.
     *
     * @param validator the FieldValidator to use to determine whether or not this EditText is valid
     */
    public void setFieldValidator(FieldValidator validator) {
        // The new validator is not run here; isValid() keeps its old value until the text next
        // changes.
        this.validator = validator;
    }
}
