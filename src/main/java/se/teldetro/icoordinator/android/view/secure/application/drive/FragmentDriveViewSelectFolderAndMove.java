/*
 * Moves a target file or folder into a folder the user picks, on top of the folder picker. create
 * hands the root of the given state to the base create before the target is resolved. Each
 * fragment builds its model in onCreate from the folder it shows and from the target, so every
 * folder visited gets its own model. On confirm the move runs asynchronously; success shows a
 * short toast and leaves the picker, failure logs and shows a long toast.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataEntityType;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveState;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveViewSelectFolderAndMove;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public class FragmentDriveViewSelectFolderAndMove extends FragmentDriveViewSelectFolder<ModelDriveViewSelectFolderAndMove> {


    private ModelDriveViewSelectFolderAndMove model;

    public FragmentDriveViewSelectFolderAndMove() {
    }

    public static Promise<FragmentDriveViewSelectFolder> create(DriveState state, DataFile targetNode) {
        // The target is resolved against the root of state, not against state itself.
        return create(new FragmentDriveViewSelectFolderAndMove(), state.root(), targetNode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so by now the arguments give both the shown folder and
        // the target.
        model = new ModelDriveViewSelectFolderAndMove(getActivity(),
                state().entityToken(),
                stateTarget().entityToken());
    }

    @Override
    public FragmentDriveViewSelectFolder create() {
        // Called by SelectFolderNavigator to make the next picker while browsing, so it stays a
        // move picker.
        return new FragmentDriveViewSelectFolderAndMove();
    }

    @Override
    protected void onCreateSubtitle(TextView overview) {
        overview.setText(getString(R.string.title_move_x, stateTarget().name()));
    }

    @Override
    protected void onActionConfirmRejected() {
        // Shown when the picker is in the folder that already holds the target, where a move would
        // change nothing.
        Toast.makeText(getActivity(), R.string.text_drive_cannot_move_here, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActionConfirm() {
        Optional<DataEntityToken> tokenTarget = stateTarget().entityToken();
        // Picks the folder or file wording of the messages; a target without a token counts as a
        // file.
        final boolean isTargetFolder = tokenTarget.isPresent() && tokenTarget.get().entityType().equals(DataEntityType.FOLDER);
        model().move()
                .then(new Promise.F<Void>() {
                    @Override
                    public void call(Void result) {
                        Toast.makeText(getActivity(), isTargetFolder ? R.string.text_folder_move_successful : R.string.text_file_move_successful, Toast.LENGTH_SHORT).show();
                        // The picker closes only on success; on failure the user stays on the
                        // current folder.
                        navigator().navigateOut();
                    }
                }, new Promise.R() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(tag(), "Failed to move file.", e);
                        Toast.makeText(getActivity(), isTargetFolder ? R.string.text_folder_move_failed : R.string.text_file_move_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected ModelDriveViewSelectFolderAndMove model() {
        return model;
    }

}
