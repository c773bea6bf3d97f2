/*
 * Creates a workspace inside the active portal and grants the current user ADMIN, ACCESS and
 * GRANT_ACCESS on it. It also exposes the active portal's name and a check of whether a token
 * matches the active portal. submit() runs as a chain: validate the name, resolve the active
 * portal from ContextApp, fetch the current user, create the workspace in that portal, then update
 * its permissions. Each step passes its result forward in a Tuple. Results of activePortalName and
 * submit are delivered on the main looper executor.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.interchange;

import android.content.Context;

import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.model.util.FormValidators;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.collection.PermissionAction;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.User;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.Promise.F;
import se.teldetro.icoordinator.core.util.async.Promise.R;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;
import se.teldetro.icoordinator.core.util.collection.Tuple;

public class ModelCreateWorkspace extends SecureModel {

  public ModelCreateWorkspace(Context context) {
    super(context);
  }

  @Override public String tag() {
    return "interchange_create_workspace";
  }

  public Promise<String> activePortalName() {
    return ContextApp.instance(context())
        .activePortal()
        .then(new Promise.Then<Portal, String>() {
          @Override public void onFulfill(Portal portal, F<String> fulfillHandler, R rejectHandler) throws Exception {
            fulfillHandler.call(portal.name());
          }
        })
        .toExecutor(MainLooperExecutor.instance());
  }

  public Form createWorkspace() {
    return new Form(this);
  }

  /**
   * Converts the data token with ConversionUtils.fromData and delegates to ContextApp. Unlike the
   * other promises here, this one is not moved to the main looper executor.
   */
  public Promise<Boolean> activePortalEquals(DataEntityToken token) {
    return ContextApp.instance(context())
        .matchesActivePortal(ConversionUtils.fromData(token));
  }

  public static class Form {
    final ModelCreateWorkspace model;
    /**
     * The creation step reads this field through the enclosing Form when that step runs, not when
     * submit is called. A name changed after submit therefore affects the created workspace.
     */
    String name;

    public Form(ModelCreateWorkspace model) {
      this.model = model;
      this.name = "";
    }

    public Form name(String name) {
      this.name = name;
      return this;
    }

    @SuppressWarnings("unchecked")
    public Promise<Void> submit() {
      // Validation happens before any remote call, and a failure returns a rejected promise at
      // once.
      try {
        FormValidators.validateField(name);
      } catch (Throwable e) {
        return PromiseUtils.rejectWith(e);
      }

      return ContextApp.instance(model.context())
          .activePortal()
          .then(new Promise.Then<Portal, Tuple<Portal, User>>() {
            @Override public void onFulfill(final Portal portal, final F<Tuple<Portal, User>> fulfill, final R reject) {
              // Resolves the current user before creating anything, so a failed user lookup leaves
              // nothing created.
              ContextCore.instance(model.context())
                  .session()
                  .users()
                  .me()
                  .then(new F<User.Extended>() {
                    @Override public void call(User.Extended user) throws Exception {
                      fulfill.call(new Tuple<Portal, User>(portal, user));
                    }
                  }, reject);
            }
          })
          .then(new Promise.Then<Tuple<Portal, User>, Tuple<Workspace, User>>() {
            @Override public void onFulfill(final Tuple<Portal, User> tuple, final F<Tuple<Workspace, User>> fulfill, final R reject) {
              Portal portal = tuple.first();
              // The user is final so the inner callback can capture it and carry it into the next
              // step alongside the new workspace.
              final User myself = tuple.second();
              portal.workspaces()
                  .creator()
                  .name(name)
                  .submit()
                  .then(new F<Workspace>() {
                    @Override public void call(Workspace workspace) throws Exception {
                      fulfill.call(new Tuple<>(workspace, myself));
                    }
                  }, reject);
            }
          })
          .then(new Promise.Then<Tuple<Workspace, User>, Void>() {
            @Override public void onFulfill(Tuple<Workspace, User> tuple, F<Void> fulfill, R reject) {
              Workspace workspace = tuple.first();
              User myself = tuple.second();
              // Grants permissions on the new workspace only. A failure here rejects the whole
              // promise even though the workspace already exists.
              workspace.permissions()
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
