/*
 * Shows the top level of smart folders, opened for example from the workspace footer. The static
 * create derives a child state from the caller's state by a string tag and stores it as the
 * arguments. The model gets only the activity, and the toolbar is hidden as in the single smart
 * folder view.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveState;
import se.teldetro.icoordinator.android.view.util.TextViewUtils;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveViewSmartFolderRoot;

public class FragmentDriveViewSmartFolderRoot extends FragmentDriveView<ModelDriveViewSmartFolderRoot> {

    /**
     * tag is passed to state.to to make this level's state; the workspace passes its localized
     * smart-folders title here.
     */
    public static FragmentDriveViewSmartFolderRoot create(DriveState state, String tag) {
        FragmentDriveViewSmartFolderRoot result = new FragmentDriveViewSmartFolderRoot();

        result.setArguments(
                state.to(tag).toBundle()
        );
        return result;
    }

    private ModelDriveViewSmartFolderRoot model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the single smart folder view, the model is given no entity token from the state.
        model = new ModelDriveViewSmartFolderRoot(getActivity());
    }


    @Override
    protected void onCreateContent(LayoutInflater inflater, ViewGroup parent) {
        super.onCreateContent(inflater, parent);
        // Same smart-folder icon on the location label as in the single smart folder view.
        TextViewUtils.setStartIconTo(textLocation, R.drawable.icon_drive_folder_smart_open_white);
    }

    @Override
    protected void onCreateToolbar(LayoutInflater inflater, ViewGroup toolbar, ViewGroup toolbarStart, ViewGroup toolbarEnd) {
        // The toolbar is hidden. The groups inside it are left empty.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    protected ModelDriveViewSmartFolderRoot model() {
        return model;
    }
}
