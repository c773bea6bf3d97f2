/*
 * Hosts the drive screen. onCreate builds the model, the resource event manager and the navigator,
 * then calls refresh, which fetches the workspace name asynchronously, shows it as the action bar
 * title and, on the first success only, seeds a DriveStack with a workspace root fragment. The
 * package-visible stack field is shared with DriveNavigatorImpl, which pushes and pops fragments
 * on it. It stays empty until that first name resolves, so navigation requests made earlier do
 * nothing. When a viewer launched with REQUEST_FILE_VIEW returns, the model's downloads are
 * cleared.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.broadcast.ResourceEventManager;
import se.teldetro.icoordinator.android.view.secure.application.ApplicationActivity;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveNavigator;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveStack;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveState;
import se.teldetro.icoordinator.android.view.util.Promises;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDrive;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveViewWorkspace;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public class ActivityDrive extends ApplicationActivity<ModelDrive> {

    /**
     * Request code that DriveNavigatorImpl passes when it starts an external file viewer;
     * onActivityResult matches on it.
     */
    static final int REQUEST_FILE_VIEW = 1;
    private ModelDrive model;
    private ResourceEventManager eventManager;
    private DriveNavigator navigator;

    /**
     * Empty until refresh's promise first fulfils; every stack operation elsewhere checks
     * isPresent first.
     */
    Optional<DriveStack> stack = Optional.empty();

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.view_fragment);
        model = new ModelDrive(this);
        eventManager = new ResourceEventManager(this, new WorkspaceEventReceiver(this));
        navigator = new DriveNavigatorImpl(this);
        // Runs last because its callback and the event receiver both reach model(), which must
        // already be assigned.
        refresh();
    }

    /**
     * Also called by WorkspaceEventReceiver on refresh events; on those later calls only the title
     * changes, because the existing stack and its history are kept.
     */
    final void refresh() {
        model().workspaceName().then(new Promise.F<String>() {
            @Override public void call(String workspaceName) {
                ActionBar actions = getActionBar();
                if (actions != null) {
                    actions.setTitle(workspaceName);
                }
                if (!stack.isPresent()) {
                    FragmentDriveBase<ModelDriveViewWorkspace> fragment = new FragmentDriveViewWorkspace();
                    DriveState rootState = DriveState.root(workspaceName);
                    fragment.setArguments(rootState.toBundle());
                    stack = Optional.of(new DriveStack(getFragmentManager(), fragment));
                }
            }
        }, Promises.onRejectLogError(tag(), "Failed to get Drive application root folder."));
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Stops the manager created in onCreate from delivering further events to this destroyed
        // activity.
        eventManager.unregister();
    }

    @Override protected ModelDrive model() {
        return model;
    }

    public DriveNavigator navigator() {
        return navigator;
    }

    @Override public void onActivityResult(int request, int result, Intent data) {
        // The result code and data are ignored, so any return from the viewer clears the
        // downloads.
        if (request == REQUEST_FILE_VIEW) {
            model().clearDownloads();
        }
    }
}
