/*
 * Reacts to resource events for ActivityDrive only when the event's token matches the activity's
 * workspace, which the model checks asynchronously. A refresh event re-runs refresh, which updates
 * the title while keeping the stack. A remove event finishes the activity. If the match check
 * fails, the error is logged and nothing else happens.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import se.teldetro.icoordinator.android.util.broadcast.ResourceEventReceiver;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.view.util.Promises;
import se.teldetro.icoordinator.core.util.async.Promise;

class WorkspaceEventReceiver extends ResourceEventReceiver {
    final ActivityDrive drive;
    WorkspaceEventReceiver(ActivityDrive drive) { this.drive = drive; }
    @Override public void onActionRefresh(final DataEntityToken token) {
        drive.model().workspaceMatches(token).then(new Promise.F<Boolean>() {
            @Override public void call(Boolean matches) {
                if (matches) {
                    drive.refresh();
                }
            }
        }, Promises.onRejectLogError(drive.tag(), "Failed to determine workspace equality."));
    }

    @Override public void onActionRemove(final DataEntityToken token) {
        drive.model().workspaceMatches(token).then(new Promise.F<Boolean>() {
            @Override public void call(Boolean matches) {
                if (matches) {
                    drive.finish();
                }
            }
        }, Promises.onRejectLogError(drive.tag(), "Failed to determine workspace equality."));
    }
}
