/*
 * Wraps a core Workspace so it can travel as a DataWorkspace. entity() feeds it to DataEntityBase,
 * and workspace() lets ModelSelectWorkspace unwrap it when setting the active workspace.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.interchange.util;

import se.teldetro.icoordinator.android.util.data.DataWorkspace;
import se.teldetro.icoordinator.android.viewmodel.util.data.DataEntityBase;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.entity.Entity;

public class RealDataWorkspace extends DataEntityBase implements DataWorkspace {
    private final Workspace workspace;

    public RealDataWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    @Override
    protected Entity entity() {
        return workspace;
    }

    public Workspace workspace() {
        return workspace;
    }
}
