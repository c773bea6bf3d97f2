/*
 * Drive view for a folder. onCreate builds a ModelDriveViewFolder from the activity and the
 * state's entity token, and model() returns it, so model() yields null until onCreate has run.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveViewFolder;

public class FragmentDriveViewFolder extends FragmentDriveView<ModelDriveViewFolder> {
    private ModelDriveViewFolder model;


    @CallSuper
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = new ModelDriveViewFolder(getActivity(), state().entityToken());
    }



    @Override protected ModelDriveViewFolder model() { return model; }
}
