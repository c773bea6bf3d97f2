/*
 * Adapts a core Portal to the DataPortal interface used by the views, and lists its workspaces as
 * RealDataWorkspace wrappers. entity() hands the wrapped portal to DataEntityBase, and portal()
 * returns it so view models can cast back and store it as the active portal.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.interchange.util;

import java.util.ArrayList;
import java.util.List;

import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataEntity;
import se.teldetro.icoordinator.android.util.data.DataPortal;
import se.teldetro.icoordinator.android.viewmodel.util.data.DataEntityBase;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.ImmutableList;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public class RealDataPortal extends DataEntityBase implements DataPortal {
    /**
     * Set once in the constructor; the same object is returned by both portal() and entity().
     */
    private final Portal portal;
    public RealDataPortal(Portal portal) {
        this.portal = portal;
    }

    /**
     * Requests every workspace with OffsetLimit.EVERYTHING and wraps each in a RealDataWorkspace,
     * keeping iteration order. The sealed list is typed as DataEntity, but each element can be
     * cast back to RealDataWorkspace.
     */
    @Override
    public Promise<ImmutableList<DataEntity>> workspaces() {
        return portal.workspaces().get(OffsetLimit.EVERYTHING)
                .then(new Promise.Then<PagedList<Workspace>, ImmutableList<DataEntity>>() {
                    @Override
                    public void onFulfill(PagedList<Workspace> workspaces,
                                          Promise.F<ImmutableList<DataEntity>> next,
                                          Promise.R reject) throws Exception {
                        List<DataEntity> output = new ArrayList<DataEntity>(
                                workspaces.entries().size());
                        for (Workspace workspace : workspaces) {
                            output.add(new RealDataWorkspace(workspace));
                        }

                        next.call(ImmutableList.seal(output));
                    }
                }).toExecutor(MainLooperExecutor.instance());
    }

    public Portal portal() {
        return portal;
    }

    @Override
    protected Entity entity() {
        return portal;
    }
}
