/*
 * Base for pickers that choose a destination folder for another entity. The browsed folder comes
 * from destinationToken, and targetToken names the entity that subclasses copy or move.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public abstract class ModelDriveViewSelectFolder extends ModelDriveView {
    /**
     * Core token of the entity to be placed; it is set once in the constructor and is never empty.
     */
    private final EntityToken targetToken;

    public ModelDriveViewSelectFolder(
            Context context,
            Optional<DataEntityToken> destinationToken,
            Optional<DataEntityToken> targetToken
    ) {
        super(context, ConversionUtils.fromData(destinationToken));
        // The base constructor has already run at this point, but an absent target still makes
        // construction fail with IllegalStateException.
        if(!targetToken.isPresent()) {
            throw new IllegalStateException("No folder selection target specified.");
        }
        this.targetToken = ConversionUtils.fromData(targetToken.get());
    }

    protected final Promise<BaseFile> realTargetFile() {
        // The target is looked up again on every call rather than cached, so each operation sees
        // the entity's current state.
        return ContextApp.instance(context()).getOneAs(targetToken, BaseFile.class);
    }

    @Override
    public String tag() { return "application_drive_select_folder"; }
}
