/*
 * Password reset form that submits the trimmed email through the model's reset builder. While a
 * request runs the button stays disabled, and it is re-enabled after either outcome. Rejections
 * are mapped to an email field error or a failure dialog, and the email is kept across recreation
 * through the saved instance state.
 */
package se.teldetro.icoordinator.android.view.security;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.model.util.FormValidators;
import se.teldetro.icoordinator.android.view.util.dialog.DialogInfo;
import se.teldetro.icoordinator.android.viewmodel.security.ModelPasswordReset;
import se.teldetro.icoordinator.android.viewmodel.security.SecurityModel;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.util.async.Promise;

public class ActivityPasswordReset extends SecurityActivity {
    private static final String STATE_EMAIL = "state_email";

    Button buttonResetPassword;
    EditText editEmail;

    private ModelPasswordReset model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_security_password_reset);

        model = new ModelPasswordReset(this);

        editEmail = (EditText) findViewById(R.id.edit_email);
        buttonResetPassword = (Button) findViewById(R.id.button_reset_password);
    }

    public void onActionResetPassword(View view) {
        // Disabled until the thenAlways step runs, so the form cannot be sent twice at once.
        buttonResetPassword.setEnabled(false);

        model.resetPassword()
                .email(editEmail.getText().toString().trim())
                .submit()
                .thenAlways(new Promise.A() {
                    @Override
                    public void call() {
                        buttonResetPassword.setEnabled(true);
                    }
                })
                .then(handlePasswordResetFulfill(), handlePasswordResetReject());
    }

    private Promise.F<Void> handlePasswordResetFulfill() {
        return new Promise.F<Void>() {
            @Override
            public void call(Void arg) {
                // Removes an error left by an earlier failed attempt.
                editEmail.setError(null);

                Log.v(tag(), "TODO");
            }
        };
    }

    private Promise.R handlePasswordResetReject() {
        return new Promise.R() {
            @Override
            public void call(Throwable e) {
                // Validation errors mark the email field; an HttpResponseException goes to
                // handleBadResponse, which in turn calls handleUnknownFailure, so both end in the
                // same dialog.
                if (e instanceof FormValidators.EmailMissingException) {
                    handleEmailRejection(R.string.text_form_email_missing);
                } else if (e instanceof FormValidators.EmailInvalidException) {
                    handleEmailRejection(R.string.text_form_email_invalid);
                } else if (e instanceof HttpResponseException) {
                    handleBadResponse((HttpResponseException) e);
                } else {
                    handleUnknownFailure(e);
                }
            }
        };
    }

    final void handleEmailRejection(int message) {
        editEmail.requestFocus();
        editEmail.setError(getString(message));
    }

    final void handleBadResponse(HttpResponseException e) {
        handleUnknownFailure(e);
    }

    /**
     * Shows the failure dialog, then focuses the email field with its error cleared so the user
     * can try again.
     */
    final void handleUnknownFailure(Throwable e) {
        Log.w(tag(), e);

        DialogInfo.show(this, R.string.text_password_reset_failure);

        editEmail.requestFocus();
        editEmail.setError(null);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        editEmail.setText(savedInstanceState.getString(STATE_EMAIL));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trimmed email is stored so it can be restored when the activity is recreated.
        outState.putString(STATE_EMAIL, editEmail.getText().toString().trim());
    }

    @Override
    protected SecurityModel model() {
        return model;
    }
}
