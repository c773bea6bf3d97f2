/*
 * A data entity carrying the set of actions it grants.
 */
package se.teldetro.icoordinator.android.util.data;

import java.util.Set;

public interface DataPermission extends DataEntity {

    Set<DataPermissionAction> actions();

}
