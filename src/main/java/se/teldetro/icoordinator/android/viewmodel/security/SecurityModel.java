/*
 * Base for the login and password-reset view models, adding a way to drop the current core
 * session.
 */
package se.teldetro.icoordinator.android.viewmodel.security;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.viewmodel.BaseModel;
import se.teldetro.icoordinator.core.Session;

public abstract class SecurityModel extends BaseModel {
    public SecurityModel(Context context) {
        super(context);
    }

    /**
     * Resets the session only when it reports being authenticated; otherwise it does nothing and
     * logs nothing. The subclass's tag() labels the log line.
     */
    public void removeAnyActiveSession() throws IOException {
        Session session = ContextCore.instance(context()).session();
        if (session.isAuthenticated()) {
            Log.d(tag(), "Removing active session.");
            session.reset();
        }
    }
}
