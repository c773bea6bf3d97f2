/*
 * Shows a one-button information dialog and allows at most one at a time across the whole process,
 * using the static visibleDialog slot. show() claims the slot with compareAndSet and only then
 * displays the window, while a second dialog arriving during that time is logged and dropped. The
 * slot is released when the dialog is dismissed, which also fires the optional close callback, or
 * when its window detaches.
 */
package se.teldetro.icoordinator.android.view.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import se.teldetro.icoordinator.android.R;

public class DialogInfo {
    public interface Callback {
        void onClose();
    }
    /**
     * Holds the DialogInfo currently on screen, or null, and is shared by every instance and read
     * and written only atomically.
     */
    static final AtomicReference<DialogInfo> visibleDialog = new AtomicReference<>(null);

    final Dialog dialog;
    private final TextView viewMessage;
    private final TextView viewTitle;
    private final Button buttonOk;
    Callback callback;

    public DialogInfo(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_util_info);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onClose();
                }
                // The slot is cleared after the callback, so a dialog shown from onClose still
                // finds the slot taken and is ignored.
                visibleDialog.set(null);
            }
        });
        // A window removed with its destroyed activity never runs the dismiss listener, so the
        // slot is also cleared when this dialog's window goes.
        dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // compareAndSet only clears the slot while this dialog still owns it, so it never
                // releases a slot taken by another dialog.
                visibleDialog.compareAndSet(DialogInfo.this, null);
            }
        });
        viewTitle = (TextView) dialog.findViewById(R.id.text_title);
        viewMessage = (TextView) dialog.findViewById(R.id.text_message);
        buttonOk = (Button) dialog.findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() ends in a dismiss, which runs the listener above and therefore fires
                // the callback and releases the slot.
                dialog.cancel();
            }
        });
    }
    
    /**
     * A convenience method for a message-only dialog with the layout's default title visibility
     * and button label, subject to the same one-at-a-time rule.
     */
    public static void show(Context context, int message) {
        new DialogInfo(context).message(message)
                .show();
    }

    public DialogInfo title(int res) {
        viewTitle.setText(res);
        viewTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogInfo message(int message) {
        viewMessage.setText(message);
        return this;
    }

    public DialogInfo buttonLabel(int label) {
        buttonOk.setText(label);
        return this;
    }

    public DialogInfo callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        if (visibleDialog.compareAndSet(null, this)) {
            dialog.show();
        } else {
            Log.d("dialog_info", "Ignored dialog: " + viewMessage.getText());
        }
    }
}
