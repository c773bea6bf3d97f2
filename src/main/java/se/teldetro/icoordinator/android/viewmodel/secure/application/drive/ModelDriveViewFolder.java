/*
 * Plain folder browser: it converts the optional data token to a core token and uses
 * ModelDriveView's listing, filtering, rename and delete unchanged, under its own tag.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.util.Optional;

public class ModelDriveViewFolder extends ModelDriveView {
    public ModelDriveViewFolder(Context context, Optional<DataEntityToken> token) {
        super(context, ConversionUtils.fromData(token));
    }

    @Override
    public String tag() { return "application_drive_view_folder"; }
}
