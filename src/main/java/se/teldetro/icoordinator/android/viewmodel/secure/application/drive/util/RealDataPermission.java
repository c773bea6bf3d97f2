/*
 * Adapts a core Permission into a DataPermission for the view layer. Its name falls back to the
 * grantee when the base name is blank, and its actions are mapped by id into a set ordered by
 * ascending id.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive.util;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import se.teldetro.icoordinator.android.util.data.DataPermission;
import se.teldetro.icoordinator.android.util.data.DataPermissionAction;
import se.teldetro.icoordinator.android.viewmodel.util.data.DataEntityBase;
import se.teldetro.icoordinator.core.collection.Permission;
import se.teldetro.icoordinator.core.collection.PermissionAction;
import se.teldetro.icoordinator.core.collection.User;
import se.teldetro.icoordinator.core.collection.entity.Entity;

public class RealDataPermission extends DataEntityBase implements DataPermission {
  private final Permission permission;

  public RealDataPermission(Permission permission) {
    this.permission = permission;
  }

  @Override public String name() {
    String name = super.name();
    // A null or empty name from the base triggers the fallback: a user grantee gives its email, a
    // group gives its toString, and any other grantee type throws IllegalStateException.
    if (name == null || name.length() <= 0) {
      Entity grantTo = permission.grantToAs(Entity.class);
      switch (grantTo.entityType()) {
        case USER:
          name = permission.grantToAs(User.class)
            .email();
          break;
        case GROUP:
          name = grantTo.toString();
          break;
        default:
          throw new IllegalStateException("Cannot resolve permission name.");
      }
    }
    return name;
  }

  @Override protected Entity entity() {
    return permission;
  }

  @Override public Set<DataPermissionAction> actions() {
    TreeSet<DataPermissionAction> actions = new TreeSet<>(new Comparator<DataPermissionAction>() {
      @Override public int compare(DataPermissionAction left, DataPermissionAction right) {
        // Orders by id difference, and equal ids count as duplicates, so the set keeps one action
        // per id.
        return left.id() - right.id();
      }
    });
    for (PermissionAction action : permission.actions()) {
      actions.add(DataPermissionAction.valueOfId(action.id()));
    }
    return actions;
  }
}
