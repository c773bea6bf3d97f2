package se.teldetro.icoordinator.android.viewmodel;

import android.content.Context;

import java.io.IOException;

import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.model.util.UndefinedException;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

/**
 * Model used to asynchronously determine the main start-up view to be shown to the user.
 */
public class ModelMain extends BaseModel {

    public ModelMain(Context context) {
        super(context);
    }

    /**
     * Asynchronously returns the next view that is suitable to show for the user.
     * The returned view is determined such that the user can fix potential issues, if necessary, in the correct order.
     *
     * @return the next view that is suitable to show for the user
     */
    public Promise<NextView> nextView() {
        final ContextApp app = ContextApp.instance(context());
        final ContextCore core = ContextCore.instance(context());

        try {
            // Without a session no candidate view is tried; an IOException from the check becomes
            // the rejection itself.
            if (!core.session().isAuthenticated())
                return PromiseUtils.rejectWith(new PromiseUtils.NoMatchException());
        } catch (IOException exception) {
            return PromiseUtils.rejectWith(exception);
        }

        // Candidates run from the most to the least settled state: active workspace, then active
        // portal, then the portal list. An UndefinedException means that step is unset and is
        // skipped; every value and every other error is accepted. Results are delivered through
        // the main looper executor.
        return PromiseUtils.<NextView>firstAcceptedOf(new PromiseUtils.Predicate<NextView>() {
            @Override
            public boolean acceptValue(NextView value) {
                return true;
            }

            @Override
            public boolean acceptException(Throwable throwable) {
                return !(throwable instanceof UndefinedException);
            }
        }, app.activeWorkspace().then(new Promise.Then<Workspace, NextView>() {
            @Override
            public void onFulfill(Workspace workspace, Promise.F<NextView> f, Promise.R r) throws Exception {
                f.call(NextView.APPLICATION_DRIVE);
            }
        }), app.activePortal().then(new Promise.Then<Portal, NextView>() {
            @Override
            public void onFulfill(Portal portal, Promise.F<NextView> f, Promise.R r) throws Exception {
                // await() waits inside this callback for the whole workspace list; only whether it
                // is empty matters.
                if (portal.workspaces().get(OffsetLimit.EVERYTHING).await().entries().size() == 0)
                    f.call(NextView.CREATE_WORKSPACE);
                else
                    f.call(NextView.SELECT_WORKSPACE);
            }
        }), core.session().portals().get().then(new Promise.Then<PagedList<Portal>, NextView>() {
            @Override
            public void onFulfill(PagedList<Portal> portals, Promise.F<NextView> f, Promise.R r) throws Exception {
                // An empty portal list leads to portal creation; otherwise the user picks one.
                if (portals.entries().size() == 0)
                    f.call(NextView.CREATE_PORTAL);
                else
                    f.call(NextView.SELECT_PORTAL);
            }
        })).toExecutor(MainLooperExecutor.instance());
    }

    /**
     * Resets the application instance.
     *
     * @throws IOException if the reset fails
     */
    public void reset() throws IOException {
        ContextApp.instance(context()).reset("");
    }

    /**
     * Returns whether or not the application is in first usage.
     *
     * @return whether or not the application is in first usage
     */
    public boolean isFirstUsage() {
        return ContextApp.instance(context()).isFirstUsage();
    }

    @Override
    public String tag() {
        // Must be unique among model tags, since it identifies both this model and its view.
        return "main";
    }

    /**
     * Lists the different views that can be next shown for the user.
     */
    public enum NextView {
        APPLICATION_DRIVE,
        CREATE_PORTAL,
        CREATE_WORKSPACE,
        SELECT_PORTAL,
        SELECT_WORKSPACE
    }
}
