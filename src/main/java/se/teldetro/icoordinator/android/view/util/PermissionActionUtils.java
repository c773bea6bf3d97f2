/*
 * Maps each permission action to its label in the app's string resources, so the label follows the
 * device language.
 */
package se.teldetro.icoordinator.android.view.util;

import android.content.Context;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.data.DataPermissionAction;

public class PermissionActionUtils {

  public static String string(Context context, DataPermissionAction action) {
    // Switching on a null enum throws a NullPointerException, so a caller must always pass an
    // action.
    switch (action) {
      case ACCESS:
        return context.getResources().getString(R.string.label_permission_access);
      case ADMIN:
        return context.getResources().getString(R.string.label_permission_admin);
      case EDIT:
        return context.getResources().getString(R.string.label_permission_edit);
      case GRANT_ACCESS:
        return context.getResources().getString(R.string.label_permission_grant_access);
      case GRANT_EDIT:
        return context.getResources().getString(R.string.label_permission_grant_edit);
      case GRANT_READ:
        return context.getResources().getString(R.string.label_permission_grant_read);
      case READ:
        return context.getResources().getString(R.string.label_permission_read);
      // This is reached for any action that has no case above. Such an action fails loudly here
      // instead of being shown with a blank label.
      default:
        throw new IllegalStateException("Unhandled permission action " + action);
    }
  }
}
