/*
 * Drive add-dialog model that uploads a stream as a new regular file and inherits folder creation
 * and parent loading from ModelDriveBase. The parent token is passed to the base class as its
 * target token, so realFileToken() supplies the parent for the upload. The upload is started
 * inside the active-workspace promise. Its current transfer is kept in an atomic reference so that
 * aborting that promise can lift it.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.drive.RegularFile;
import se.teldetro.icoordinator.core.collection.drive.io.FileTransferReceipt;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.Promise.F;
import se.teldetro.icoordinator.core.util.async.Promise.R;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

/* Model for drive add dialog */
public class ModelDriveAdd extends ModelDriveBase<BaseFile> {

    /* Create model */
    public ModelDriveAdd(final Context context,
                         final Optional<DataEntityToken> parentToken) {
        // The parent token becomes the base class's target, which realFile() loads as any BaseFile
        // type.
        super(context, BaseFile.class,
              ConversionUtils.fromData(parentToken));
    }

    /* {@inheritDoc} */
    @Override
    public String tag() {
        return "application_drive_add";
    }

    /* Upload file */
    public Promise<Void> uploadFile(
        final InputStream file,
        final Optional<Long> size,
        final String name
    ) {
        // The outcome is turned into Void by thenFulfillWith(null), so callers learn only whether
        // the upload succeeded or failed, delivered through the main looper executor.
        return
            ContextApp.instance(context())
            .activeWorkspace()
            .then(new Promise.Then<Workspace, RegularFile>() {

                /* Current upload */
                private final AtomicReference<Promise<FileTransferReceipt>>
                    atomicUpload =
                    new AtomicReference<>(
                        PromiseUtils
                        .<FileTransferReceipt>fulfillWith(null)
                    );

                /* {@inheritDoc} */
                @Override
                public void onFulfill(
                    final Workspace workspace,
                    final F<RegularFile> f,
                    final R r
                ) {
                    // The file creator needs a byte count, so an unknown size rejects at once: for
                    // example, a size of Optional.empty() never starts a transfer.
                    if (!size.isPresent()) {
                        r.call(
                            new RuntimeException(
                                "Cannot upload file of unknown size."
                            )
                        );
                    }
                    else {
                        // The parent is passed as the Optional token itself, which is empty when
                        // the dialog has no parent token. unwrap() on the submitted result gives
                        // the plain promise of a transfer receipt.
                        final Promise<FileTransferReceipt> upload =
                            workspace
                            .files()
                            .creatorFor(file, size.get())
                            .name(name)
                            .parent(realFileToken())
                            .submit()
                            .unwrap();
                        // Set to upload to allow aborting
                        atomicUpload.set(upload);
                        upload.then(new F<FileTransferReceipt>() {

                            /* {@inheritDoc} */
                            @Override
                            public void call(final FileTransferReceipt receipt)
                            throws Exception {
                                // The receipt's file fulfils this step, although
                                // thenFulfillWith(null) later discards it.
                                f.call(receipt.file().get());
                            }

                        }, r);
                    }
                }

                /* {@inheritDoc} */
                @Override
                public void onAbort(final Promise<Workspace> self) {
                    // Before an upload starts, the reference still holds the initial promise
                    // fulfilled with null, so it can be lifted here without a null check.
                    atomicUpload.get().lift();
                    super.onAbort(self);
                }

            })
            .toExecutor(MainLooperExecutor.instance())
            .thenFulfillWith(null);
    }

}
