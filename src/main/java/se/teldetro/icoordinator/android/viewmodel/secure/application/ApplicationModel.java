package se.teldetro.icoordinator.android.viewmodel.secure.application;

import android.content.Context;

import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;

/* Base class for application models */
public abstract class ApplicationModel extends SecureModel {

    /* Create model */
    public ApplicationModel(final Context context) {
        // Adds no state of its own, and all setup is done by SecureModel.
        super(context);
    }

}
