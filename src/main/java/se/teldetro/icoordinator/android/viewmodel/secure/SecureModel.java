package se.teldetro.icoordinator.android.viewmodel.secure;

import android.content.Context;

import java.io.IOException;

import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.viewmodel.BaseModel;

/* Base class for secure models */
public abstract class SecureModel extends BaseModel {

    /* Create model */
    public SecureModel(final Context context) {
        super(context);
    }

    /* Check whether app session is authenticated or not */
    public boolean isAuthenticated() throws IOException {
        // Session state comes from ContextCore for this model's context, and any IOException from
        // the session is passed to the caller.
        return ContextCore.instance(context()).session().isAuthenticated();
    }

    /* Log out and reset session */
    public void logout() throws IOException {
        // Logging out only resets the session. No other state on this model is touched here.
        ContextCore.instance(context()).session().reset();
    }

}
