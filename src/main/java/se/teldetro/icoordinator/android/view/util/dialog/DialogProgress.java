/*
 * Wraps a progress dialog whose bar, title and message are set through chained calls, and reports
 * its closing through an optional callback. The callback fires from the dismiss listener, so it
 * runs both when the dialog closes through dismiss() and when the platform closes it some other
 * way.
 */
package se.teldetro.icoordinator.android.view.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.teldetro.icoordinator.android.R;

public class DialogProgress {
    public interface Callback {
        void onDismissed();
    }

    Callback callback;
    private final Dialog dialog;
    private final TextView viewTitle;
    private final TextView viewMessage;
    private final ProgressBar progressBar;

    public DialogProgress(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_util_progress);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        viewTitle = (TextView) dialog.findViewById(R.id.text_title);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progress);
        viewMessage = (TextView) dialog.findViewById(R.id.text_message);
    }

    public DialogProgress title(String title) {
        viewTitle.setText(title);
        viewTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogProgress progress(int progress, int max) {
        // Any call switches the bar to determinate mode, and before the first call the bar keeps
        // the layout's mode; for example, progress(3, 10) shows the bar 30% full.
        progressBar.setIndeterminate(false);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        return this;
    }

    public DialogProgress message(int message) {
        viewMessage.setText(message);
        // The message view is only made visible here, so without a call it keeps the layout's
        // visibility.
        viewMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogProgress callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public DialogProgress show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        // Uses cancel() rather than dismiss(), which still ends in the dismiss listener and
        // therefore reaches the callback.
        dialog.cancel();
    }
}
