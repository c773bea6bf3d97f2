/*
 * Copies the chosen target entity into the folder being browsed. It fetches the target and picks a
 * copier by entity type. It then submits the copy with the browsed folder's token as parent and
 * casts the new entity to BaseFile. That result is discarded, so the caller only learns success or
 * failure, delivered through MainLooperExecutor.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public class ModelDriveViewSelectFolderAndCopy extends ModelDriveViewSelectFolder {
    public ModelDriveViewSelectFolderAndCopy(
            Context context,
            Optional<DataEntityToken> folderToken,
            Optional<DataEntityToken> fileToCopyToken
    ) {
        super(context, folderToken, fileToCopyToken);
    }

    public Promise<Void> copy() {
        return realTargetFile()
                .then(new Promise.Then<BaseFile, BaseFile>() {
                    @Override
                    public void onFulfill(
                            BaseFile file,
                            Promise.F<BaseFile> fulfill,
                            Promise.R reject
                    ) {
                        // This is the browsed destination folder, not the target; when it is
                        // absent, null is passed as the parent.
                        Optional<EntityToken> parent = realFileToken();
                        // Regular files and folders each have their own copier, reached through
                        // toRegularFile or toFolder, so the type decides which one to use.
                        switch(file.entityType()) {
                            case FILE:
                                file.toRegularFile().copier()
                                        .parent(parent.isPresent() ? parent.get() : null)
                                        .submit().thenCastTo(BaseFile.class).then(fulfill, reject);
                                break;
                            case FOLDER:
                                file.toFolder().copier()
                                        .parent(parent.isPresent() ? parent.get() : null)
                                        .submit().thenCastTo(BaseFile.class).then(fulfill, reject);
                                break;
                            default:
                                // Any other entity type, such as a smart folder, rejects the
                                // chain, with the entity's string form in the message.
                                reject.call(new Exception("Bad entity type. Cannot copy: " + file));
                                break;
                        }
                    }
                })
                .toExecutor(MainLooperExecutor.instance())
                .thenFulfillWith(null);
    }
}
