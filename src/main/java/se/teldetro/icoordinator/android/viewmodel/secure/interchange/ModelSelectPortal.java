/*
 * View model for choosing a portal. It loads the session's portals as DataPortal wrappers, stores
 * the chosen one as the app's active portal, and checks whether the active portal has any
 * workspaces. Core data is read through the ContextCore session, while the selection lives in
 * ContextApp. activatePortal therefore accepts only the RealDataPortal objects that portals()
 * produced.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.interchange;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataPortal;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;
import se.teldetro.icoordinator.android.viewmodel.secure.interchange.util.RealDataPortal;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.ImmutableList;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public class ModelSelectPortal extends SecureModel {
    public ModelSelectPortal(Context context) {
        super(context);
    }

    @Override
    public String tag() {
        return "interchange_select_portal";
    }

    /**
     * The workspace is cleared before the portal. If the second call throws IOException, the
     * workspace selection is already gone while the old portal stays active.
     */
    public void clearActivePortalAndWorkspace() throws IOException {
        ContextApp appContext = ContextApp.instance(context());
        appContext.setActiveWorkspaceTo(null);
        appContext.setActivePortalTo(null);
    }

    /**
     * Fetches the session's portals and wraps each Portal in a RealDataPortal, keeping iteration
     * order, so three portals give a sealed three-element list. The list is presized from
     * entries().size() to avoid regrowth.
     */
    public Promise<ImmutableList<DataPortal>> portals() {
        return ContextCore.instance(context()).session().portals().get().then(
                new Promise.Then<PagedList<Portal>, ImmutableList<DataPortal>>() {
                    @Override
                    public void onFulfill(PagedList<Portal> portals,
                                          Promise.F<ImmutableList<DataPortal>> next,
                                          Promise.R reject) throws Exception {
                        List<DataPortal> output = new ArrayList<DataPortal>(
                                portals.entries().size());
                        for (Portal portal : portals) {
                            output.add(new RealDataPortal(portal));
                        }

                        next.call(ImmutableList.seal(output));
                    }
                }
        ).toExecutor(MainLooperExecutor.instance());
    }

    /**
     * Precondition: dataPortal must be a RealDataPortal, such as the entries from portals(). Any
     * other DataPortal implementation fails the cast with ClassCastException before ContextApp is
     * touched.
     */
    public void activatePortal(DataPortal dataPortal) throws IOException {
        ContextApp.instance(context()).setActivePortalTo(
                ((RealDataPortal)dataPortal).portal());
    }

    /**
     * Resolves to true when the active portal has at least one workspace. The whole collection is
     * requested with OffsetLimit.EVERYTHING and waited on inside the callback, so a portal with
     * zero workspaces gives false.
     */
    public Promise<Boolean> activePortalHasWorkspaces() {
        return ContextApp.instance(context())
                .activePortal()
                .then(new Promise.Then<Portal, Boolean>() {
                    @Override
                    public void onFulfill(Portal portal,
                                          Promise.F<Boolean> next,
                                          Promise.R reject) throws Exception {
                        PagedList<Workspace> workspaces = portal.workspaces()
                                .get(OffsetLimit.EVERYTHING).await();
                        next.call(workspaces.entries().size() > 0);
                    }
                }).toExecutor(MainLooperExecutor.instance());
    }

}
