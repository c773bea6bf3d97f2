/*
 * Moves the chosen target entity into the browsed folder by submitting an update of its parent.
 * Unlike copy, it does not branch on entity type: every target goes through its updater. The
 * updated entity is replaced with null, so callers only learn success or failure, delivered
 * through MainLooperExecutor.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public class ModelDriveViewSelectFolderAndMove extends ModelDriveViewSelectFolder {
    public ModelDriveViewSelectFolderAndMove(
            Context context,
            Optional<DataEntityToken> folderToken,
            Optional<DataEntityToken> fileToMoveToken
    ) {
        super(context, folderToken, fileToMoveToken);
    }

    public Promise<Void> move() {
        return realTargetFile()
                .then(new Promise.Then<BaseFile, BaseFile>() {
                    @Override
                    public void onFulfill(
                            BaseFile file,
                            Promise.F<BaseFile> fulfill,
                            Promise.R reject
                    ) {
                        // This is the browsed destination folder's token; when it is absent, null
                        // is passed as the new parent.
                        Optional<EntityToken> parent = realFileToken();
                        file.updater()
                                .parent(parent.isPresent() ? parent.get() : null)
                                .submit()
                                .then(fulfill, reject);
                    }
                })
                .toExecutor(MainLooperExecutor.instance())
                .thenFulfillWith(null);
    }
}
