/*
 * Login form that sends the entered email and password through the model's login builder and opens
 * the main screen on success. Each kind of rejection gets its own reaction: validation errors mark
 * the email or password field, bad credentials or unknown errors show a dialog, and network errors
 * show a toast. The fields are enabled on resume and disabled on pause, when the password is also
 * erased; only the email survives recreation, through the saved instance state.
 */
package se.teldetro.icoordinator.android.view.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.model.util.FormValidators;
import se.teldetro.icoordinator.android.view.ActivityMain;
import se.teldetro.icoordinator.android.view.util.dialog.DialogInfo;
import se.teldetro.icoordinator.android.viewmodel.security.ModelLogin;
import se.teldetro.icoordinator.android.viewmodel.security.SecurityModel;
import se.teldetro.icoordinator.core.transport.auth.AuthenticationException;
import se.teldetro.icoordinator.core.transport.http.HttpRequestException;
import se.teldetro.icoordinator.core.util.async.Promise;

public class ActivityLogin extends SecurityActivity {
    /**
     * Bundle key under which the trimmed email is saved and restored.
     */
    private static final String STATE_EMAIL = "state_email";

    Button buttonLogin;
    EditText editEmail;
    EditText editPassword;

    private ModelLogin model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_security_login);

        model = new ModelLogin(this);

        editEmail = (EditText) findViewById(R.id.edit_email);
        editPassword = (EditText) findViewById(R.id.edit_password);
        buttonLogin = (Button) findViewById(R.id.button_login);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Undoes the disabling done in onPause.
        editEmail.setEnabled(true);
        editEmail.requestFocus();

        editPassword.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        editEmail.setEnabled(false);
        editPassword.setEnabled(false);

        // The password is wiped whenever the screen leaves the foreground, so it must be typed
        // again on return.
        editPassword.setText("");
    }

    public void onActionLogin(View view) {
        // Disabled to block repeat submissions; the thenAlways step re-enables it after either
        // outcome.
        buttonLogin.setEnabled(false);

        model.login()
                .email(editEmail.getText().toString().trim())
                .password(editPassword.getText().toString())
                .submit()
                .thenAlways(new Promise.A() {
                    @Override
                    public void call() {
                        buttonLogin.setEnabled(true);
                    }
                })
                .then(handleLoginFulfill(), handleLoginReject());
    }

    private Promise.F<Void> handleLoginFulfill() {
        return new Promise.F<Void>() {
            @Override
            public void call(Void arg) {
                // Clears marks left by an earlier failed attempt before moving on.
                editEmail.setError(null);
                editPassword.setError(null);

                startActivity(new Intent(ActivityLogin.this, ActivityMain.class));
            }
        };
    }

    private Promise.R handleLoginReject() {
        return new Promise.R() {
            @Override
            public void call(Throwable e) {
                Log.d(tag(), "Login failure.", e);

                // Validation failures are checked first; an HttpRequestException counts as a
                // network failure only when its cause is an IOException, and one with any other
                // cause falls through to the unknown case.
                if (e instanceof FormValidators.EmailMissingException) {
                    handleEmailRejection(R.string.text_form_email_missing);
                } else if (e instanceof FormValidators.EmailInvalidException) {
                    handleEmailRejection(R.string.text_form_email_invalid);
                } else if (e instanceof FormValidators.PasswordMissingException) {
                    handlePasswordRejection(R.string.text_form_password_missing);
                } else if (e instanceof AuthenticationException) {
                    handleAuthenticationFailure(R.string.text_form_bad_email_password);
                } else if (e instanceof HttpRequestException
                        && e.getCause() instanceof IOException) {
                    handleNetworkFailure(e);
                } else {
                    handleUnknownFailure(e);
                }
            }
        };
    }

    /**
     * Marks only the email field, clearing any password error so that a single field is flagged.
     */
    final void handleEmailRejection(int message) {
        editEmail.requestFocus();
        editEmail.setError(getString(message));

        editPassword.setError(null);
    }

    final void handlePasswordRejection(int message) {
        editEmail.setError(null);

        editPassword.requestFocus();
        editPassword.setError(getString(message));
    }

    final void handleAuthenticationFailure(int message) {
        editEmail.setError(null);
        editPassword.setError(null);

        DialogInfo.show(this, message);
    }

    /**
     * Field errors from earlier attempts are left as they are; only a long toast is shown.
     */
    final void handleNetworkFailure(Throwable e) {
        Log.i(tag(), "Network error.", e);

        Toast.makeText(this, R.string.text_network_failed, Toast.LENGTH_LONG).show();
    }

    final void handleUnknownFailure(Throwable e) {
        // Both field errors are cleared because the failure is not tied to either field.
        Log.w(tag(), e);

        editEmail.setError(null);
        editPassword.setError(null);

        DialogInfo.show(this, R.string.text_login_failure);
    }

    public void onActionForgotPassword(View view) {
        startActivity(new Intent(this, ActivityPasswordReset.class));
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the email is restored; the password is never written to the bundle.
        editEmail.setText(savedInstanceState.getString(STATE_EMAIL));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_EMAIL, editEmail.getText().toString().trim());
    }

    @Override
    protected SecurityModel model() {
        return model;
    }
}
