/*
 * Builds a two-button confirmation dialog through a fluent API: the constructor inflates the
 * layout and wires both buttons, the chained setters fill in the title, message, labels,
 * background and callback, and show() displays it. Each button first notifies the callback, if one
 * is set, and then dismisses the dialog. The title view is only made visible once a title is set.
 */
package se.teldetro.icoordinator.android.view.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.util.form.FieldValidator;

public class DialogConfirm {
    public interface Callback {
        void onConfirm();
        void onDismiss();
    }

    final Dialog dialog;
    private final TextView viewTitle;
    private final TextView viewMessage;
    private final Button actionConfirm;
    private final Button actionDismiss;
    private FieldValidator validator = null;

    /**
     * This field is package-visible and optional, and when it is null the buttons just close the
     * dialog.
     */
    Callback callback = null;

    public DialogConfirm(Context context) {
        dialog = new Dialog(context);
        // Removing the platform title bar leaves the layout's own text_title view as the only
        // title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_util_confirm);

        viewTitle = (TextView) dialog.findViewById(R.id.text_title);
        viewMessage = (TextView) dialog.findViewById(R.id.text_message);

        actionConfirm = (Button) dialog.findViewById(R.id.button_confirm);
        actionConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This runs before dismiss(), so the callback is invoked while the dialog is still
                // showing.
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
            }
        });

        actionDismiss = (Button) dialog.findViewById(R.id.button_dismiss);
        actionDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onDismiss();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Resolves the string through the dialog's context and delegates to the String overload, so
     * both overloads share the visibility change.
     */
    public DialogConfirm title(int id) {
        return this.title(dialog.getContext().getString(id));
    }

    public DialogConfirm title(String title) {
        viewTitle.setText(title);
        viewTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogConfirm message(int message) {
        viewMessage.setText(message);
        return this;
    }

    public DialogConfirm confirmButtonBackground(int resourceId) {
        actionConfirm.setBackgroundResource(resourceId);
        return this;
    }

    public DialogConfirm confirmButtonLabel(int label) {
        actionConfirm.setText(label);
        return this;
    }

    public DialogConfirm dismissButtonLabel(int label) {
        actionDismiss.setText(label);
        return this;
    }

    public DialogConfirm callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The chained setters return this, so they can be called in any order before show().
     */
    public void show() {
        dialog.show();
    }
}
