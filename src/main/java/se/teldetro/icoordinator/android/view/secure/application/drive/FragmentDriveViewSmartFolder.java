/*
 * Shows the contents of a smart folder. The model is built from the entity token of the state in
 * this fragment's arguments, the location label gets the smart-folder icon, and the toolbar is
 * hidden.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.util.TextViewUtils;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveViewSmartFolder;

public class FragmentDriveViewSmartFolder extends FragmentDriveView<ModelDriveViewSmartFolder> {

    private ModelDriveViewSmartFolder model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is keyed to the entity token of this fragment's own state.
        model = new ModelDriveViewSmartFolder(getActivity(), state().entityToken());
    }


    @Override
    protected void onCreateContent(LayoutInflater inflater, ViewGroup parent) {
        super.onCreateContent(inflater, parent);
        // Replaces the start icon of the location label with the smart-folder icon.
        TextViewUtils.setStartIconTo(textLocation, R.drawable.icon_drive_folder_smart_open_white);
    }

    @Override
    protected void onCreateToolbar(LayoutInflater inflater, ViewGroup toolbar, ViewGroup toolbarStart, ViewGroup toolbarEnd) {
        // The toolbar is hidden. The groups inside it are left empty.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    protected ModelDriveViewSmartFolder model() {
        return model;
    }
}
