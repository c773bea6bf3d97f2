package se.teldetro.icoordinator.core;

import org.robolectric.RuntimeEnvironment;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;

/** The app's core (as ContextCore builds it) signed in to the stand-in, and lookups by name. */
public final class StandInCore {
    private StandInCore() {}

    public static Session owner() {
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        return ContextCore.instance(RuntimeEnvironment.getApplication()).session();
    }

    public static Workspace projects(Session session) {
        Portal portal = named(session.portals().get().await(), "Teldetro");
        return named(portal.workspaces().get(OffsetLimit.EVERYTHING).await(), "Projects");
    }

    /** The item of that name at the workspace root, freshly listed. */
    public static BaseFile root(Workspace workspace, String name) {
        return named(workspace.folders().root().files(OffsetLimit.EVERYTHING).await(), name);
    }

    /** What the promise rejects with; an AssertionError if it fulfils. */
    public static Throwable failure(Promise<?> promise) {
        try {
            promise.await();
        } catch (Throwable t) {
            return t;
        }
        throw new AssertionError("fulfilled where a failure was expected");
    }

    /** The entry of that name, or null. */
    public static <E extends Entity> E named(Iterable<E> entries, String name) {
        for (E e : entries) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
