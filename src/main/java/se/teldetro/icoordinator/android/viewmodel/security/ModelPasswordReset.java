/*
 * Backs the password-reset screen. resetPassword() returns a Form holding an email, and submit()
 * checks that email with FormValidators before returning a promise.
 */
package se.teldetro.icoordinator.android.viewmodel.security;

import android.content.Context;

import se.teldetro.icoordinator.android.model.util.FormValidators;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

public class ModelPasswordReset extends SecurityModel {
    public ModelPasswordReset(Context context) {
        super(context);
    }

    @Override
    public String tag() {
        return "security_password_reset";
    }

    public Form resetPassword() {
        return new Form();
    }

    public class Form {
        private String email;

        public Form() {
            this.email = "";
        }

        /**
         * Returns the same Form so calls can be chained before submit().
         */
        public Form email(String email) {
            this.email = email;
            return this;
        }

        public Promise<Void> submit() {
            // A validation failure comes back as a rejected promise carrying the validator's
            // throwable rather than as a thrown exception.
            try {
                FormValidators.validateEmail(email);
            } catch (Throwable throwable) {
                return PromiseUtils.rejectWith(throwable);
            }

            // Password reset is not implemented yet.
            return PromiseUtils.<Void>rejectWith(new Exception("Not implemented."))
                    .toExecutor(MainLooperExecutor.instance());
        }
    }
}
