/*
 * Screen listing the user's portals. Tapping a portal makes it the active one and then asks the
 * model whether it has workspaces, opening workspace selection if it does and workspace creation
 * if not. Every time the screen resumes it clears the active portal and workspace, so coming back
 * here always starts a fresh choice. A broadcast receiver reloads the list when a portal shown in
 * it is refreshed or removed, and it is unregistered in onDestroy.
 */
package se.teldetro.icoordinator.android.view.secure.interchange;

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
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataPortal;
import se.teldetro.icoordinator.android.view.secure.SecureActivity;
import se.teldetro.icoordinator.android.view.secure.interchange.util.DataPortalAdapter;
import se.teldetro.icoordinator.android.view.util.Promises;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;
import se.teldetro.icoordinator.android.viewmodel.secure.interchange.ModelSelectPortal;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.ImmutableList;

public class ActivityPortalSelect extends SecureActivity {
    ModelSelectPortal           model;
    private ResourceEventManager eventManager;
    DataPortalAdapter         adapterPortals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_portal_select);

        model = new ModelSelectPortal(this);
        // The receiver holds this activity so it can reload the list; its registration ends in
        // onDestroy.
        eventManager = new ResourceEventManager(this, new BroadcastReceiver(this));

        final ListView listPortals = (ListView) findViewById(R.id.portal_list);
        adapterPortals = new DataPortalAdapter(this);
        listPortals.setAdapter(adapterPortals);
        listPortals.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Activation runs synchronously and must happen before the workspace check,
                    // since that check asks about the active portal.
                    model.activatePortal((DataPortal) parent.getItemAtPosition(position));
                    model.activePortalHasWorkspaces().then(new Promise.F<Boolean>() {
                        @Override
                        public void call(Boolean hasWorkspace) {
                            // The boolean result picks the next screen: existing workspaces lead
                            // to selection, none leads to creation.
                            startActivity(new Intent(ActivityPortalSelect.this,
                                    hasWorkspace ? ActivityWorkspaceSelect.class : ActivityWorkspaceCreate.class));
                        }
                    }, Promises.onRejectPanic(ActivityPortalSelect.this, "Workspace listing failed.", R.string.text_workspace_listing_failed));
                } catch (IOException e) {
                    // If activation throws, the workspace check is never reached and the screen
                    // panics with a message.
                    panic(e, "Portal activation failed.", R.string.text_portal_activation_failed);
                }
            }
        });

        // Loads the list once at creation; after that, reloads come only from broadcasts.
        update();
    }

    final void update() {
        // Replaces the whole adapter contents with the fresh list; a failed load panics instead of
        // showing a partial list.
        model.portals().then(new Promise.F<ImmutableList<DataPortal>>() {
            @Override
            public void call(ImmutableList<DataPortal> portals) {
                adapterPortals.refresh(portals);
            }
        }, Promises.onRejectPanic(this, "Portal listing failed.", R.string.text_portal_listing_failed));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from a workspace screen, so the earlier
        // choice is dropped here. A failure is only logged and the screen stays usable.
        try {
            model.clearActivePortalAndWorkspace();
            Log.v(tag(), "Cleared active portal and workspace.");
        } catch (IOException e) {
            Log.e(model.tag(), "Failed to clear active portal.", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops broadcasts from reaching a destroyed activity.
        eventManager.unregister();
    }

    @Override
    protected SecureModel model() {
        return model;
    }

    /**
     * Reacts only to entities currently shown in the adapter; events for other entities are
     * ignored.
     */
    class BroadcastReceiver extends ResourceEventReceiver {
        final ActivityPortalSelect activity;

        BroadcastReceiver(ActivityPortalSelect activity) {
            this.activity = activity;
        }

        @Override
        public void onActionRefresh(DataEntityToken entityToken) {
            if (activity.adapterPortals.contains(entityToken)) {
                // A refresh reloads the full list instead of patching one row.
                activity.update();
            }
        }

        @Override
        public void onActionRemove(DataEntityToken entityToken) {
            if (activity.adapterPortals.contains(entityToken)) {
                // A removed portal is dropped by reloading the list from the model.
                activity.update();
            }
        }
    }
}
