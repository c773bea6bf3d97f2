/*
 * A data entity whose workspaces are fetched asynchronously as an immutable list of entities.
 */
package se.teldetro.icoordinator.android.util.data;

import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.ImmutableList;

public interface DataPortal extends DataEntity {

    Promise<ImmutableList<DataEntity>> workspaces();

}
