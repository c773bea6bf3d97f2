/*
 * Creates a portal from a name and then grants the current user ADMIN, ACCESS and GRANT_ACCESS on
 * it. The caller gets a Form from createPortal(), sets a name and submits it. submit validates the
 * name, creates the portal through the session, fetches the current user and pairs both in a
 * Tuple. It then updates the portal's permissions and delivers the final result on the main looper
 * executor.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.interchange;

import android.content.Context;

import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.model.util.FormValidators;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;
import se.teldetro.icoordinator.core.collection.PermissionAction;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.User;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.Promise.F;
import se.teldetro.icoordinator.core.util.async.Promise.R;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;
import se.teldetro.icoordinator.core.util.collection.Tuple;

public class ModelCreatePortal extends SecureModel {

  public ModelCreatePortal(Context context) {
    super(context);
  }

  @Override public String tag() {
    return "interchange_create_portal";
  }

  public Form createPortal() {
    return new Form(this);
  }

  public static class Form {
    final ModelCreatePortal model;
    private String name;

    public Form(ModelCreatePortal model) {
      this.model = model;
      // If name() is never called, the name stays empty and validateField still checks it at
      // submit.
      name = "";
    }

    public Form name(String name) {
      this.name = name;
      return this;
    }

    @SuppressWarnings("unchecked")
    public Promise<Void> submit() {
      // A validation failure becomes a rejected promise instead of a thrown exception, so the
      // caller handles it like a remote failure.
      try {
        FormValidators.validateField(name);
      } catch (Throwable e) {
        return PromiseUtils.rejectWith(e);
      }

      return ContextCore.instance(model.context()).session().portals()
          .creator()
          .name(name)
          .submit()
          .then(new Promise.Then<Portal, Tuple<Portal, User>>() {
            @Override public void onFulfill(final Portal portal, final F<Tuple<Portal, User>> fulfill, final R reject) {
              // The user lookup starts only after creation succeeds, and its failure goes to
              // reject. In that case the portal exists but no permission is granted.
              ContextCore.instance(model.context()).session().users().me()
                  .then(new F<User.Extended>() {
                    @Override public void call(User.Extended user) throws Exception {
                      fulfill.call(new Tuple<Portal, User>(portal, user));
                    }
                  }, reject);
            }
          })
          .then(new Promise.Then<Tuple<Portal, User>, Void>() {
            @Override public void onFulfill(Tuple<Portal, User> tuple, F<Void> fulfill, R reject) {
              Portal portal = tuple.first();
              User myself = tuple.second();
              // thenFulfillWith(null) drops the updater's result, so the caller sees only success
              // or failure.
              portal.permissions()
                  .updater()
                  .addAction(PermissionAction.ADMIN)
                  .addAction(PermissionAction.ACCESS)
                  .addAction(PermissionAction.GRANT_ACCESS)
                  .grantTo(myself)
                  .submit()
                  .thenFulfillWith((Void) null)
                  .then(fulfill, reject);
            }
          })
          .toExecutor(MainLooperExecutor.instance());
    }
  }
}
