/*
 * Screen where the user names and creates a portal. The typed name is trimmed and submitted
 * through ModelCreatePortal while the create button is disabled, and the button is re-enabled when
 * the request settles either way. On success it opens the workspace-creation screen on top of its
 * parent stack and closes itself. Failures are sorted into field errors, shown on the name field
 * for a missing or duplicate name, and a generic dialog with a log entry for anything else.
 */
package se.teldetro.icoordinator.android.view.secure.interchange;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.model.util.FormValidators;
import se.teldetro.icoordinator.android.view.secure.SecureActivity;
import se.teldetro.icoordinator.android.view.util.dialog.DialogInfo;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;
import se.teldetro.icoordinator.android.viewmodel.secure.interchange.ModelCreatePortal;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.util.async.Promise;

public class ActivityPortalCreate extends SecureActivity {
    private ModelCreatePortal model;
    EditText editPortalName;
    Button   buttonCreatePortal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_portal_create);

        model = new ModelCreatePortal(this);

        editPortalName = (EditText) findViewById(R.id.edit_portal_name);
        buttonCreatePortal = (Button) findViewById(R.id.button_create_portal);
    }

    public void onActionCreatePortal(View view) {
        // Disabling the button first stops repeated taps from sending duplicate create requests
        // while one is pending.
        buttonCreatePortal.setEnabled(false);
        // Trimming turns a whitespace-only name into an empty one. thenAlways runs before the
        // outcome handlers, so the button is usable again whether the request succeeds or fails.
        model.createPortal().name(editPortalName.getText().toString().trim()).submit().thenAlways(new Promise.A() {
            @Override
            public void call() {
                buttonCreatePortal.setEnabled(true);
            }
        }).then(handlePortalCreationFulfill(), handlePortalCreationReject());
    }

    private Promise.F<Void> handlePortalCreationFulfill() {
        return new Promise.F<Void>() {
            @Override
            public void call(Void v) {
                // Clears any error left from an earlier failed attempt.
                editPortalName.setError(null);
                // addNextIntentWithParentStack also places the manifest parents of the target
                // screen below it, so Back from workspace creation goes up the declared hierarchy.
                // finish removes this screen so Back never returns to a portal that is already
                // created.
                TaskStackBuilder.create(ActivityPortalCreate.this)
                        .addNextIntentWithParentStack(new Intent(ActivityPortalCreate.this, ActivityWorkspaceCreate.class)).startActivities();
                finish();
            }
        };
    }

    private Promise.R handlePortalCreationReject() {
        return new Promise.R() {
            @Override
            public void call(Throwable t) {
                // An empty-name rejection is checked first so that it becomes a field error
                // instead of a dialog.
                if (t instanceof FormValidators.FieldEmptyException) {
                    handlePortalNameRejection(R.string.text_form_portal_name_missing);
                } else if (t instanceof HttpResponseException) {
                    handleBadResponse((HttpResponseException) t);
                } else {
                    handleUnknownFailure(t);
                }
            }
        };
    }

    final void handlePortalNameRejection(int id) {
        // Focusing the field before setting the error makes the error show on the field the user
        // must fix.
        editPortalName.requestFocus();
        editPortalName.setError(getString(id));
    }

    final void handleBadResponse(HttpResponseException httpResponseException) {
        switch (httpResponseException.httpResponse().code()) {
        // HTTP 409 Conflict is read as a name that is already taken. Every other status is treated
        // as an unknown failure.
        case 409:
            handlePortalNameRejection(R.string.text_form_portal_name_exists);
            break;
        default:
            handleUnknownFailure(httpResponseException);
        }
    }

    final void handleUnknownFailure(Throwable t) {
        // HTTP failures log their detailed message; other throwables are logged with their stack
        // trace.
        if (t instanceof HttpResponseException) {
            HttpResponseException httpResponseException = (HttpResponseException) t;
            Log.w(tag(), httpResponseException.getDetailedMessage());
        } else {
            Log.w(tag(), t);
        }
        DialogInfo.show(this, R.string.text_create_portal_failed);
        editPortalName.requestFocus();
    }

    @Override
    protected SecureModel model() {
        return model;
    }
}
