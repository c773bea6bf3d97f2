/*
 * Keeps the app's current portal and workspace, and an id for the context they belong to, in
 * persistent values, and resolves them on demand. activePortal and activeWorkspace return the
 * stored entity with the session's client attached. When nothing is stored, they ask the session
 * and save the result only if exactly one candidate exists. The workspace lookup goes through
 * activePortal first, and getOneAs goes through activeWorkspace, so entity reads are scoped to the
 * active workspace. reset wipes the stored portal and workspace whenever the context id changes.
 */
package se.teldetro.icoordinator.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import se.teldetro.icoordinator.android.model.internal.ContextInternal;
import se.teldetro.icoordinator.android.model.util.AsyncPromise;
import se.teldetro.icoordinator.android.model.util.UndefinedException;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.ImmutableList;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;
import se.teldetro.icoordinator.core.util.store.PersistentValue;

public class ContextApp {

    /**
     * Created lazily by instance(); the Context passed on the first call is kept, and the Context
     * passed on any later call is ignored.
     */
    private static ContextApp instance = null;

    final Context context;

    private final PersistentValue<String> contextId;

    final PersistentValue<Portal> portal;

    final PersistentValue<Workspace> workspace;

    private ContextApp(Context context) {
        this.context = context;

        // All three values come from the value store factory that ContextInternal provides, which
        // ContextCore also passes to its core. Each value is keyed by the string given below.
        PersistentValue.Factory store = ContextInternal.instance(context).valueStoreFactory();

        this.contextId = store.create("context-id", String.class);

        this.portal = store.create("context-portal", Portal.class);
        this.workspace = store.create("context-workspace", Workspace.class);
    }

    public static synchronized ContextApp instance(Context context) {
        if (instance == null) {
            instance = new ContextApp(context);
        }

        return instance;
    }

    /**
     * @return <tt>true</tt> if this is the first time this app (context) is used, otherwise <tt>false</tt>
     */
    public boolean isFirstUsage() {
        SharedPreferences preferences = ContextInternal.instance(context).preferences();

        // Defaults to true when the key was never written, so the first call returns true and
        // writes false. apply() stores the value asynchronously, and every later call returns
        // false.
        boolean isFirstUsage = preferences.getBoolean("isFirstUsage", true);

        if (isFirstUsage) {
            preferences.edit()
                    .putBoolean("isFirstUsage", false)
                    .apply();
        }

        return isFirstUsage;
    }

    public Promise<Portal> activePortal() {
        return new AsyncPromise<>(new Promise.Task<Portal>() {
            @Override
            public void call(final Promise.F<Portal> f, final Promise.R r) throws Exception {
                Optional<Portal> storedPortal = portal.load();

                // Nothing is stored yet, so the session's default portal is fetched, and its
                // outcome, fulfilment or rejection, is passed straight to this promise.
                if (!storedPortal.isPresent()) {
                    fetchSessionDefaultPortal().then(f, r);
                }
                else {
                    // The loaded portal is given the current session's client before it is handed
                    // out, so calls made through it use that client.
                    storedPortal.get().setClient(ContextCore.instance(context).session().control().client());

                    f.call(storedPortal.get());
                }
            }
        });
    }

    final Promise<Portal> fetchSessionDefaultPortal() {
        return new Promise<>(new Promise.Task<Portal>() {
            @Override
            public void call(final Promise.F<Portal> f, final Promise.R r) {
                ContextCore.instance(context).session().portals().get().then(
                        new Promise.F<PagedList<Portal>>() {
                            @Override
                            public void call(PagedList<Portal> list) throws Exception {
                                ImmutableList<Portal> entries = list.entries();

                                // Only an unambiguous answer is saved. With zero or two portals,
                                // the promise is rejected with UndefinedException and nothing is
                                // stored, so the next call asks the session again.
                                if (entries.size() == 1) {
                                    Portal entry = entries.get(0);

                                    portal.save(entry);

                                    f.call(entry);
                                }
                                else {
                                    r.call(new UndefinedException());
                                }
                            }
                        },
                        r
                );
            }
        });
    }

    public Promise<Boolean> matchesActivePortal(final EntityToken token) {
        return activePortal().then(new Promise.Then<Portal, Boolean>() {
            @Override
            public void onFulfill(Portal result, Promise.F<Boolean> f, Promise.R r) throws Exception {
                // The answer depends on how Portal.equals treats an EntityToken argument.
                f.call(result.equals(token));
            }
        });
    }

    public Promise<Workspace> activeWorkspace() {
        return new AsyncPromise<>(new Promise.Task<Workspace>() {
            @Override
            public void call(final Promise.F<Workspace> f, final Promise.R r) throws Exception {
                Optional<Workspace> storedWorkspace = workspace.load();

                if (!storedWorkspace.isPresent()) {
                    // Chains portal resolution, which may itself fetch and save a portal, into the
                    // workspace fetch, so a rejection at either step reaches r.
                    activePortal()
                            .then(fetchSessionDefaultWorkspace())
                            .then(f, r);
                }
                else {
                    storedWorkspace.get().setClient(ContextCore.instance(context).session().control().client());

                    f.call(storedWorkspace.get());
                }
            }
        });
    }

    final Promise.Then<Portal, Workspace> fetchSessionDefaultWorkspace() {
        return new Promise.Then<Portal, Workspace>() {
            @Override
            public void onFulfill(Portal portal, final Promise.F<Workspace> f, final Promise.R r) {
                // Asks for every workspace of the portal; as with portals, exactly one entry is
                // saved and passed on, and any other count rejects.
                portal.workspaces().get(OffsetLimit.EVERYTHING).then(
                        new Promise.F<PagedList<Workspace>>() {
                            @Override
                            public void call(PagedList<Workspace> list) throws Exception {
                                ImmutableList<Workspace> entries = list.entries();

                                if (entries.size() == 1) {
                                    Workspace entry = entries.get(0);

                                    workspace.save(entry);

                                    f.call(entry);
                                }
                                else {
                                    r.call(new UndefinedException());
                                }
                            }
                        },
                        r
                );
            }
        };
    }

    public Promise<Boolean> matchesActiveWorkspace(final EntityToken token) {
        return activeWorkspace().then(new Promise.Then<Workspace, Boolean>() {
            @Override
            public void onFulfill(Workspace result, Promise.F<Boolean> f, Promise.R r) throws Exception {
                f.call(result.equals(token));
            }
        });
    }

    public void setActivePortalTo(Portal targetPortal) throws IOException {
        // Overwrites the stored portal without touching the stored workspace, so a workspace
        // chosen under a previous portal stays active until it is changed as well.
        this.portal.save(targetPortal);
    }

    public void setActiveWorkspaceTo(Workspace targetWorkspace) throws IOException {
        this.workspace.save(targetWorkspace);
    }

    public <E extends Entity> Promise<E> getOneAs(final EntityToken token, final Class<E> targetClass) {
        // Uses a raw Then, so the value is cast to Workspace and the result of getOneAs is passed
        // through unchecked as E.
        return activeWorkspace().then(new Promise.Then() {
            @Override
            public void onFulfill(Object value, Promise.F f, Promise.R r) {
                Workspace workspace = (Workspace)value;

                workspace.client().getOneAs(
                        new EntityRequest.GetOne.Builder().token(token).build(),
                        targetClass
                ).then(f, r);
            }
        });
    }

    public void reset(String targetContextId) throws IOException {
        Optional<String> currentContextId = contextId.load();

        // Clears only when the id differs. A stored "a" with target "a" keeps everything; target
        // "b" clears the portal and workspace and then saves "b"; with no stored id, it always
        // clears.
        if (!currentContextId.isPresent() || !currentContextId.get().equals(targetContextId)) {
            clear();

            // Saved after clear(), which writes null to the id; in the opposite order, clear()
            // would wipe the new id.
            contextId.save(targetContextId);
        }
    }

    private void clear() throws IOException {
        this.contextId.save(null);

        // core data removal
        this.portal.save(null);
        this.workspace.save(null);
    }
}
