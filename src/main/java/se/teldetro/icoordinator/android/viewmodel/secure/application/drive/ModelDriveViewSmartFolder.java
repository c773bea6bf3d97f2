/*
 * A drive view model for one smart folder, built from an optional data-layer entity token that
 * ConversionUtils.fromData converts before it reaches the base ModelDriveView.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.util.Optional;

public class ModelDriveViewSmartFolder extends ModelDriveView {
  public ModelDriveViewSmartFolder(Context context, Optional<DataEntityToken> entityToken) {
    super(context, ConversionUtils.fromData(entityToken));
  }

  @Override public String tag() {
    return "application_drive_smart_folder";
  }
}
