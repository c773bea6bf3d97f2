/*
 * Drives login. login() returns a Form that collects an email and password and checks both
 * locally. The Form then authenticates through the core session and resets the app context under
 * an id built from the API endpoint and the email. Validation errors and authentication failures
 * both arrive as a rejected promise, so callers have one error path.
 */
package se.teldetro.icoordinator.android.viewmodel.security;

import android.content.Context;
import android.util.Log;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.model.util.FormValidators;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.core.Session;
import se.teldetro.icoordinator.core.transport.auth.util.UsernamePassword;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

public class ModelLogin extends SecurityModel {
    public ModelLogin(Context context) {
        super(context);
    }

    @Override
    public String tag() {
        return "security_login";
    }

    public Form login() {
        return new Form();
    }
    /**
     * Base URL read from the app_url_api string resource; it prefixes the context id built after a
     * successful login.
     */
    final String apiEndpoint() {
        return context().getString(R.string.app_url_api);
    }

    /**
     * Both fields start as empty strings. If a setter is never called, the validators receive an
     * empty string rather than null.
     */
    public class Form {
        String email;
        private String password;

        public Form() {
            this.email = "";
            this.password = "";
        }

        public Form email(String email) {
            this.email = email;
            return this;
        }

        public Form password(String password) {
            this.password = password;
            return this;
        }

        public Promise<Void> submit() {
            // Any throwable from the validators, including runtime exceptions, becomes a rejected
            // promise instead of propagating to the caller.
            try {
                FormValidators.validateEmail(email);
                FormValidators.validatePassword(password);
            } catch (Throwable throwable) {
                return PromiseUtils.rejectWith(throwable);
            }

            return ContextCore.instance(ModelLogin.this.context())
                    .session()
                    .authenticate(new UsernamePassword(email, password))
                    .then(new Promise.Then<Session, Void>() {
                        @Override
                        public void onFulfill(Session session,
                                              Promise.F<Void> next,
                                              Promise.R reject) throws Exception {
                            // The id joins endpoint and email with a slash: endpoint "E" and email
                            // "u" give "E/u".
                            String id = ModelLogin.this.apiEndpoint() + "/" + email;
                            Log.d(ModelLogin.this.tag(), "Application context reset with id '" + id  + "'.");
                            // The app context is reset only after authentication succeeds; the
                            // promise then fulfils with null.
                            ContextApp.instance(ModelLogin.this.context()).reset(id);
                            next.call(null);
                        }
                    }).toExecutor(MainLooperExecutor.instance());
        }
    }
}
