/*
 * Shows the workspaces of the active portal in a list and, when one is tapped, activates it in the
 * model and opens the drive screen. The list is built by update(), which is called once from
 * onCreate and again from the inner receiver whenever a refresh or remove event concerns the
 * active portal or a listed workspace. Each onResume clears the active workspace, so coming back
 * to this screen leaves no workspace selected. The model and adapter are shared with the receiver,
 * and the event manager created in onCreate is unregistered in onDestroy.
 */
package se.teldetro.icoordinator.android.view.secure.interchange;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.broadcast.ResourceEventManager;
import se.teldetro.icoordinator.android.util.broadcast.ResourceEventReceiver;
import se.teldetro.icoordinator.android.util.data.DataEntity;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataPortal;
import se.teldetro.icoordinator.android.util.data.DataWorkspace;
import se.teldetro.icoordinator.android.view.secure.SecureActivity;
import se.teldetro.icoordinator.android.view.secure.application.drive.ActivityDrive;
import se.teldetro.icoordinator.android.view.secure.interchange.util.DataWorkspaceAdapter;
import se.teldetro.icoordinator.android.view.util.Promises;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;
import se.teldetro.icoordinator.android.viewmodel.secure.interchange.ModelSelectWorkspace;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.ImmutableList;

public class ActivityWorkspaceSelect extends SecureActivity {
    /**
     * Package-private so the inner receiver can query the active portal through it.
     */
    ModelSelectWorkspace model;
    private ResourceEventManager eventManager;

    /**
     * Also read by the receiver, whose contains check decides whether an event touches a listed
     * workspace.
     */
    DataWorkspaceAdapter adapterWorkspaces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_workspace_select);

        model = new ModelSelectWorkspace(this);

        // The receiver gets this activity so its callbacks can reach the model, the adapter,
        // update() and finish().
        eventManager = new ResourceEventManager(this, new BroadcastReceiver(this));

        ListView listWorkspaces = (ListView) findViewById(R.id.workspace_list);
        adapterWorkspaces = new DataWorkspaceAdapter(this);
        listWorkspaces.setAdapter(adapterWorkspaces);
        listWorkspaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter holds DataEntity values; this cast expects each listed item to
                    // be a DataWorkspace.
                    DataWorkspace workspace = (DataWorkspace) parent.getItemAtPosition(position);
                    // The drive screen is opened only after activation returns; an IOException
                    // skips startActivity and ends in a panic instead.
                    model.activateWorkspace(workspace);
                    Intent intent = new Intent(ActivityWorkspaceSelect.this, ActivityDrive.class);
                    startActivity(intent);
                } catch (IOException e) {
                    panic(e, "Workspace activation failed.", R.string.text_workspace_activation_failed);
                }
            }
        });

        // Initial load; the list stays empty until the promise chain below fulfills.
        update();
    }

    /**
     * Shows the active portal's name as the title and the screen's own title as the subtitle,
     * then fills the adapter with the portal's workspaces. A rejection anywhere in the chain ends
     * in a panic.
     */
    final void update() {
        model.activePortal()
            .then(new Promise.Then<DataPortal, ImmutableList<DataEntity>>() {
                @Override
                public void onFulfill(DataPortal portal, Promise.F<ImmutableList<DataEntity>> fulfill, Promise.R reject) {
                    ActionBar action = getActionBar();
                    if (action != null) {
                        // getTitle() is the activity's own title, so the screen name moves to the
                        // subtitle line while the portal name takes the main title.
                        action.setSubtitle(getTitle());
                        action.setTitle(portal.name());
                    }

                    // Passing the outer fulfill and reject along makes the next then receive
                    // either the workspace list or this call's failure.
                    portal.workspaces()
                            .then(fulfill, reject);
                }
            })
            .then(new Promise.F<ImmutableList<DataEntity>>() {
                @Override
                public void call(ImmutableList<DataEntity> workspaces) {
                    // Replaces the adapter's contents with the freshly loaded list.
                    adapterWorkspaces.refresh(workspaces);
                }
            }, Promises.onRejectPanic(this, "Failed to list workspaces.", R.string.text_workspace_listing_failed));
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Runs on every resume, including a return from the drive screen, so a workspace
            // chosen earlier does not stay active.
            model.clearActiveWorkspace();
            Log.v(tag(), "Cleared active workspace.");
        } catch (IOException e) {
            // A failed clear is only logged; the screen remains usable.
            Log.e(model.tag(), "Failed to clear active workspace.", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops events from reaching this activity after it is destroyed.
        eventManager.unregister();
    }

    @Override
    protected SecureModel model() {
        return model;
    }

    /**
     * Turns resource events, keyed by entity token, into list reloads or closing of this screen.
     */
    class BroadcastReceiver extends ResourceEventReceiver {
        final ActivityWorkspaceSelect activity;

        BroadcastReceiver(ActivityWorkspaceSelect activity) {
            super();

            this.activity = activity;
        }

        @Override
        public void onActionRefresh(final DataEntityToken token) {
            // Asynchronously checks whether the token names the active portal; a refresh of that
            // portal reloads everything, a refresh of a listed workspace reloads too, and any
            // other token is ignored.
            activity.model.activePortalEquals(token)
                    .then(new Promise.F<Boolean>() {
                        @Override
                        public void call(Boolean isCurrentPortal) {
                            if (isCurrentPortal) {
                                // The current portal was updated elsewhere.
                                activity.update();
                            } else {
                                if (activity.adapterWorkspaces.contains(token)) {
                                    activity.update();
                                }
                            }
                        }
                    }, new Promise.R() {
                        @Override
                        public void call(Throwable e) {
                            // The failure is only logged, so the list keeps its current contents.
                            Log.e(activity.tag(), "Failed to determine if current portal was updated.");
                        }
                    });
        }

        @Override
        public void onActionRemove(final DataEntityToken token) {
            // If the active portal itself was removed, its workspaces no longer apply and the
            // screen closes; a removed workspace that is listed triggers a reload.
            activity.model.activePortalEquals(token)
                    .then(new Promise.F<Boolean>() {
                        @Override
                        public void call(Boolean isCurrentPortal) {
                            if (isCurrentPortal) {
                                // The current portal was deleted elsewhere.
                                activity.finish();
                            } else {
                                if (activity.adapterWorkspaces.contains(token)) {
                                    activity.update();
                                }
                            }
                        }
                    }, new Promise.R() {
                        @Override
                        public void call(Throwable e) {
                            Log.e(activity.tag(), "Failed to determine if current portal was deleted.");
                        }
                    });
        }
    }
}
