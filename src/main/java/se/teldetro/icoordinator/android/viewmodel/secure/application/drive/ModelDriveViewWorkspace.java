/*
 * A drive view model with no entity token, tagged application_drive_workspace, that overrides only
 * tag.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import se.teldetro.icoordinator.core.util.Optional;

public class ModelDriveViewWorkspace extends ModelDriveView {
  public ModelDriveViewWorkspace(Context context) {
    super(context, Optional.empty());
  }

  @Override public String tag() {
    return "application_drive_workspace";
  }
}
