/*
 * A drive view model opened with no entity token and tagged application_drive_smart_folder_root,
 * which overrides realFileChildFilter so that only smart-folder children pass.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.Optional;

public class ModelDriveViewSmartFolderRoot extends ModelDriveView {
  public ModelDriveViewSmartFolderRoot(Context context) {
    super(context, Optional.empty());
  }

  @Override public String tag() {
    return "application_drive_smart_folder_root";
  }

  // Only smart folders are listed at the root.
  @Override protected ChildFilter realFileChildFilter() {
    return new ChildFilter() {
      @Override public boolean test(BaseFile file) {
        // Compares the child's entity type with equals, so regular files and any other type are
        // rejected.
        return file.entityType().equals(EntityType.SMART_FOLDER);
      }
    };
  }
}
