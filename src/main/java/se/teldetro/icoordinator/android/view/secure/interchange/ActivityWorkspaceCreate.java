/*
 * Screen where the user creates a workspace inside the active portal. On creation it shows the
 * active portal's name as the action bar title and reloads it when that portal is refreshed. If
 * that portal is removed, the screen closes. The typed name is trimmed and submitted through
 * ModelCreateWorkspace with the button disabled until the request settles. Success opens the drive
 * screen on top of its parent stack and closes this one. A missing or already-taken name becomes a
 * field error, and any other failure is logged and shown in a dialog.
 */
package se.teldetro.icoordinator.android.view.secure.interchange;

import android.app.ActionBar;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.model.util.FormValidators;
import se.teldetro.icoordinator.android.util.broadcast.ResourceEventManager;
import se.teldetro.icoordinator.android.util.broadcast.ResourceEventReceiver;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.view.secure.SecureActivity;
import se.teldetro.icoordinator.android.view.secure.application.drive.ActivityDrive;
import se.teldetro.icoordinator.android.view.util.Promises;
import se.teldetro.icoordinator.android.view.util.dialog.DialogInfo;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;
import se.teldetro.icoordinator.android.viewmodel.secure.interchange.ModelCreateWorkspace;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.util.async.Promise;

public class ActivityWorkspaceCreate extends SecureActivity {
    ModelCreateWorkspace model;
    private ResourceEventManager eventManager;

    EditText editWorkspaceName;
    Button   buttonCreateWorkspace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_workspace_create);

        model = new ModelCreateWorkspace(this);
        // The receiver needs this activity's model to compare tokens with the active portal; its
        // registration ends in onDestroy.
        eventManager = new ResourceEventManager(this, new BroadcastReceiver(this));

        editWorkspaceName = (EditText) findViewById(R.id.edit_workspace_name);
        buttonCreateWorkspace = (Button) findViewById(R.id.button_create_workspace);

        // Fills the action bar title right away; later calls come from refresh broadcasts.
        update();
    }

    final void update() {
        // The portal name arrives asynchronously. If it fails, the error is only logged and the
        // default title stays.
        model.activePortalName().then(new Promise.F<String>() {
            @Override
            public void call(String portalName) {
                ActionBar actionbar = getActionBar();
                // getActionBar returns null when the theme has no action bar, and then the titles
                // are left alone.
                if (actionbar != null) {
                    // The screen's own title moves into the subtitle, and the portal name
                    // becomes the title.
                    actionbar.setSubtitle(getTitle());
                    actionbar.setTitle(portalName);
                }
            }
        }, Promises.onRejectLogError(tag(), "Failed to get active portal name."));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops broadcasts from calling update or finish on a destroyed activity.
        eventManager.unregister();
    }

    public void onActionCreateWorkspace(View view) {
        // Disabled to block duplicate create requests while one is pending. thenAlways re-enables
        // it before the success or failure handler runs.
        buttonCreateWorkspace.setEnabled(false);
        model.createWorkspace().name(editWorkspaceName.getText().toString().trim()).submit().thenAlways(new Promise.A() {
            @Override
            public void call() {
                buttonCreateWorkspace.setEnabled(true);
            }
        }).then(handleWorkspaceCreationFulfill(), handleWorkspaceCreationReject());
    }

    private Promise.F<Void> handleWorkspaceCreationFulfill() {
        return new Promise.F<Void>() {
            @Override
            public void call(Void v) {
                // Clears a field error left from an earlier failed attempt.
                editWorkspaceName.setError(null);
                // Builds the drive screen's declared parent stack under it so Back follows the
                // hierarchy. finish drops this screen from the stack.
                TaskStackBuilder.create(ActivityWorkspaceCreate.this)
                        .addNextIntentWithParentStack(new Intent(ActivityWorkspaceCreate.this, ActivityDrive.class)).startActivities();
                finish();
            }
        };
    }

    private Promise.R handleWorkspaceCreationReject() {
        return new Promise.R() {
            @Override
            public void call(Throwable t) {
                // Empty-name rejections are tested before HTTP errors so they show on the field
                // rather than in a dialog.
                if (t instanceof FormValidators.FieldEmptyException) {
                    handleWorkspaceNameRejection(R.string.text_form_workspace_name_missing);
                } else if (t instanceof HttpResponseException) {
                    handleBadResponse((HttpResponseException) t);
                } else {
                    handleUnknownFailure(t);
                }
            }
        };
    }

    final void handleWorkspaceNameRejection(int id) {
        // Focusing first puts the error on the field the user has to correct.
        editWorkspaceName.requestFocus();
        editWorkspaceName.setError(getString(id));
    }

    final void handleBadResponse(HttpResponseException httpResponseException) {
        switch (httpResponseException.httpResponse().code()) {
        // HTTP 409 Conflict is read as a workspace name that already exists; any other status goes
        // to the generic failure path.
        case 409:
            handleWorkspaceNameRejection(R.string.text_form_workspace_name_exists);
            break;
        default:
            handleUnknownFailure(httpResponseException);
        }
    }

    final void handleUnknownFailure(Throwable t) {
        // HTTP failures log their detailed message, and other throwables log their stack trace,
        // before the same dialog is shown.
        if (t instanceof HttpResponseException) {
            HttpResponseException httpResponseException = (HttpResponseException) t;
            Log.w(tag(), httpResponseException.getDetailedMessage());
        } else {
            Log.w(tag(), t);
        }
        DialogInfo.show(this, R.string.text_create_workspace_failed);
        editWorkspaceName.requestFocus();
    }

    @Override
    protected SecureModel model() {
        return model;
    }

    /**
     * Unlike the portal list, this receiver does not check a local collection. It asks the model
     * asynchronously whether the event's token is the active portal.
     */
    class BroadcastReceiver extends ResourceEventReceiver {
        final ActivityWorkspaceCreate activity;

        BroadcastReceiver(ActivityWorkspaceCreate activity) {
            this.activity = activity;
        }

        @Override
        public void onActionRefresh(DataEntityToken entityToken) {
            // Only a refresh of the active portal re-reads its name; other entities are ignored,
            // and a failed check is only logged.
            activity.model.activePortalEquals(entityToken).then(new Promise.F<Boolean>() {
                @Override
                public void call(Boolean isActivePortal) {
                    if (isActivePortal) {
                        activity.update();
                    }
                }
            }, Promises.onRejectLogError(activity.tag(), "Failed to determine if current portal was updated."));
        }

        @Override
        public void onActionRemove(DataEntityToken entityToken) {
            // Removal of the active portal closes this screen; a failed check is logged and the
            // screen stays open.
            activity.model.activePortalEquals(entityToken).then(new Promise.F<Boolean>() {
                @Override
                public void call(Boolean isActivePortal) {
                    if (isActivePortal) {
                        activity.finish();
                    }
                }
            }, Promises.onRejectLogError(activity.tag(), "Failed to determine if current portal was deleted."));
        }
    }
}
