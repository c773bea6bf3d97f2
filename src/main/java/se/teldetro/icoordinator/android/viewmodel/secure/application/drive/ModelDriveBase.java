/*
 * Shared base for drive models tied to an optional target entity token: it loads that entity as
 * the subclass's file type, caches it, and exposes it as a view-level DataFile. realFile() is the
 * one loading path. file() wraps its result, fileMatches() compares tokens, and createFolder()
 * uses the token as the new folder's parent. Without a token, realFile() yields empty and
 * fileMatches() tests the token against the active workspace instead.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.viewmodel.secure.application.ApplicationModel;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.util.RealDataFile;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.drive.RegularFolder;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.Promise.R;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

/* Base class for drive models that use a target file */
public abstract class ModelDriveBase<F extends BaseFile>
extends ApplicationModel {

    /* Cached target file */
    final AtomicReference<F> fileCache =
            new AtomicReference<> (null);

    /* Real file type to load */
    private final Class<F> fileClass;

    /* Optional file token to load */
    private final Optional<EntityToken> fileToken;

    /* Create model */
    protected ModelDriveBase(final Context context,
                             final Class<F> fileClass,
                             final Optional<EntityToken> fileToken) {
        super(context);
        this.fileClass = fileClass;
        // Both fields are fixed at construction, but subclasses may override realFileToken() to
        // supply a different token.
        this.fileToken = fileToken;
    }

    /* Load target file */
    public final Promise<Optional<DataFile>> file() {
        // Wraps the loaded file in a RealDataFile, or yields an empty optional when there is no
        // token, and delivers the result through the main looper executor.
        return
            realFile()
            .then(new Promise.Then
                  <Optional<F>, Optional<DataFile>>() {

                /* {@inheritDoc} */
                @Override
                public void onFulfill(final Optional<F> real,
                                      final Promise.F<Optional<DataFile>> f,
                                      final Promise.R r) throws Exception {
                    if (real.isPresent()) {
                        f.call(Optional.<DataFile> of(
                            new RealDataFile.Builder()
                            .file(real.get())
                            .build()
                        ));
                    } else {
                        f.call(Optional.<DataFile> empty());
                    }
                }
            })
            .toExecutor(MainLooperExecutor.instance());
    }

    /* Check if file or workspace matches specific token */
    public Promise<Boolean> fileMatches(final DataEntityToken fileToken) {
        // Example: with target token T, fileMatches(T) fulfils with true at once without any
        // lookup. With no target token, ContextApp compares the given token against the active
        // workspace.
        return
            realFileToken().isPresent() ?
            PromiseUtils
            .fulfillWith(
                realFileToken()
                .get()
                .equals(ConversionUtils.fromData(fileToken))
            ) :
            ContextApp.instance(context())
                .matchesActiveWorkspace(ConversionUtils.fromData(fileToken));
    }

    /* Load target file */
    protected Promise<Optional<F>> realFile() {
        Promise<Optional<F>> promise = null;
        // Three cases: no token gives an empty optional that is already fulfilled; a cached file
        // is returned without a lookup; otherwise the file is fetched and then cached.
        if (!realFileToken().isPresent()) {
            promise = PromiseUtils.fulfillWith(Optional.<F>empty());
        }
        else {
            // Only a non-null entry counts as cached, since the reference starts as null.
            final F cached = fileCache.get();
            if (cached != null) {
                promise = PromiseUtils.fulfillWith(Optional.of(cached));
            }
            else {
                // Two calls made before the first fetch fulfils each start their own lookup, and
                // whichever fulfils last is the one left in the cache.
                promise =
                    ContextApp.instance(context())
                    .getOneAs(realFileToken().get(),
                              fileClass)
                    .then(new Promise.Then
                          <F, Optional<F>>() {

                        /* {@inheritDoc} */
                        @Override
                        public void onFulfill(final F loaded,
                                              final Promise.F<Optional<F>> f,
                                              final Promise.R r)
                        throws Exception {
                            // The cache is set before fulfilling, so anything that runs once this
                            // promise fulfils already finds the cache filled.
                            fileCache.set(loaded);
                            f.call(Optional.of(loaded));
                        }

                    });
            }
        }
        // Unlike file(), this promise is not moved onto the main looper executor.
        return promise;
    }


    /* Get optional target file token */
    protected Optional<EntityToken> realFileToken() {
        return this.fileToken;
    }

    /* Create a new folder in parent */
    public Promise<Void> createFolder(final String name) {
        // Creates the folder in the active workspace, under the target token when there is one;
        // thenFulfillWith(null) drops the resulting RegularFolder.
        return
            ContextApp.instance(context())
                .activeWorkspace()
                .then(new Promise.Then
                      <Workspace,
                       RegularFolder>() {

                /* {@inheritDoc} */
                @Override
                public void onFulfill(
                    final Workspace workspace,
                    final Promise.F<RegularFolder> f,
                    final R r
                ) {
                    final BaseFile.Builder creator =
                            workspace
                                .folders()
                                .creator()
                                .name(name);
                    // Without a token, no parent is set and the builder keeps its own default.
                    if (realFileToken().isPresent())
                        creator.parent(realFileToken().get());
                    // The outcome of the submitted creation feeds straight into this step's f and
                    // r.
                    creator
                        .submit()
                        .then(f, r);
                }
            })
            .toExecutor(MainLooperExecutor.instance())
            .thenFulfillWith(null);
    }

}
