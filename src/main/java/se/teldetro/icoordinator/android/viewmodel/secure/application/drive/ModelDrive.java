/*
 * Drive view model that reports the active workspace's name, checks tokens against that workspace,
 * resolves a view-level DataFile to a domain RegularFile, and either opens it as a local File or
 * downloads its content into one. toIOFile is the shared first step for openFile and downloadFile.
 * Both then ask DriveFileManager for the local File belonging to that RegularFile, and
 * clearDownloads removes all such files. Results and callbacks are routed through
 * MainLooperExecutor so callers get them on the main looper. downloadFile links its asynchronous
 * lookup to abort() through an abort flag and a reference to the started download, both created
 * per call.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.secure.application.drive.DriveFileManager;
import se.teldetro.icoordinator.android.model.util.MainLooperExecutor;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.viewmodel.secure.application.ApplicationModel;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.drive.RegularFile;
import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.Promise.F;
import se.teldetro.icoordinator.core.util.async.Promise.R;

/* Model for drive */
public class ModelDrive extends ApplicationModel {

    /* Create model */
    public ModelDrive(final Context context) {
        super(context);
    }

    /* {@inheritDoc} */
    @Override
    public String tag() {
        return "application_drive";
    }

    /* Get name of active workspace */
    public Promise<String> workspaceName() {
        // The active-workspace promise is mapped to just the workspace's name, and the mapped
        // promise is moved onto the main looper executor before it is returned.
        return
            ContextApp.instance(context())
            .activeWorkspace()
            .then(new Promise.Then<Workspace, String>() {

                /* {@inheritDoc} */
                @Override
                public void onFulfill(
                    final Workspace workspace,
                    final F<String> f, final R r
                ) throws Exception {
                    f.call(workspace.name());
                }

            })
            .toExecutor(MainLooperExecutor.instance());
    }

    /* Check if workspace matches specific token */
    public Promise<Boolean> workspaceMatches(
        final DataEntityToken workspaceToken
    ) {
        // Unlike workspaceName, the promise from ContextApp is returned as it is, without being
        // moved onto the main looper executor.
        return
            ContextApp.instance(context())
            .matchesActiveWorkspace(ConversionUtils.fromData(workspaceToken));
    }

    /* Open specific file */
    public Promise<File> openFile(final DataFile file) {
        // Two steps: look up the RegularFile for the data file's token, then ask DriveFileManager
        // for the local File for it; the final promise is delivered through the main looper
        // executor.
        return
            toIOFile(file)
            .then(new Promise.Then<RegularFile, File>() {

                /* {@inheritDoc} */
                @Override
                public void onFulfill(final RegularFile regularFile,
                                      final F<File> f,
                                      final R r) throws Exception {
                    // Runs only once the lookup has fulfilled with a RegularFile, and the File
                    // returned here fulfils openFile.
                    f.call(
                        DriveFileManager.instance(context())
                        .createFileFor(regularFile)
                    );
                }

            })
            .toExecutor(MainLooperExecutor.instance());
    }

    /* Match application data file against a domain drive file */
    final Promise<RegularFile> toIOFile(final DataFile file) {
        // Package-private helper shared by openFile and downloadFile: it converts the DataFile's
        // token to a domain token and asks ContextApp for that entity typed as RegularFile. It is
        // not moved to the main looper here; each caller does that itself.
        return
            ContextApp.instance(context())
            .getOneAs(ConversionUtils.fromData(file.token()),
                      RegularFile.class);
    }

    /* Download file */
    public Progress<File, File> downloadFile(
        final DataFile file
    ) {
        // Set by abort() and read at each stage, so an abort before the lookup completes skips
        // submitting the download, and an abort after it stops start and progress events from
        // being forwarded.
        final AtomicBoolean isAborting = new AtomicBoolean(false);
        // Holds the submitted download once it is set below, so that abort() can reach it.
        final AtomicReference<Progress<File, File>> download =
            new AtomicReference<>(null);
        // The returned Progress runs the task below: look up the RegularFile, submit a content
        // download whose target is the local file DriveFileManager creates for it, and relay
        // start, progress, success and failure to the caller's callbacks.
        return
            new Progress<>(
                new Progress.Task<File, File>() {

                    /* {@inheritDoc} */
                    @Override
                    public void call(
                        final Progress.S<File> start,
                        final Progress.P progress,
                        final F<File> f, final R r
                    ) {
                        // Setup download
                        toIOFile(file)
                            .then(new F<RegularFile>() {

                                /* {@inheritDoc} */
                                @Override
                                public void call(final RegularFile regularFile)
                                throws IOException {
                                    // Checked after the asynchronous lookup: if abort() ran in the
                                    // meantime, nothing is submitted and download stays null.
                                    if (!isAborting.get()) {
                                        // The target is the local File from
                                        // DriveFileManager.createFileFor, the same call openFile
                                        // makes for this RegularFile.
                                        final Progress<File, File> started =
                                            regularFile
                                            .contentDownloader()
                                            .target(
                                                DriveFileManager
                                                .instance(context())
                                                .createFileFor(regularFile)
                                            )
                                            .submit();
                                        // Start and progress events are re-posted onto the main
                                        // looper by hand, while completion reaches the main looper
                                        // through toExecutor further down the chain.
                                        started
                                        .onStart(new Progress.S<File>() {

                                            /* {@inheritDoc} */
                                            @Override
                                            public void call(
                                                final File downloaded
                                            ) {
                                            // Once abort() has set the flag, later start events
                                            // are dropped instead of being forwarded.
                                            if (!isAborting.get()) {
                                                    // Notify start
                                                    MainLooperExecutor.instance()
                                                    .execute(new Runnable() {

                                                        public void run() {
                                                            start.call(downloaded);
                                                        }

                                                    });
                                                }
                                            }

                                        })
                                        .onProgress(new Progress.P() {

                                            /* {@inheritDoc} */
                                            @Override
                                            public void call(
                                                final long current,
                                                final long total
                                            ) {
                                                // Forwarded on the main looper, as the start is.
                                                if (!isAborting.get()) {
                                                    MainLooperExecutor.instance()
                                                    .execute(new Runnable() {

                                                        public void run() {
                                                            progress.call(current, total);
                                                        }

                                                    });
                                                }
                                            }

                                        })
                                        .unwrap()
                                        .toExecutor(MainLooperExecutor.instance())
                                        .then(f, new R() {

                                            /* {@inheritDoc} */
                                            @Override
                                            public void call(final Throwable t) {
                                                // Notify failure
                                                DriveFileManager
                                                .instance(context())
                                                .removeFileFor(regularFile);
                                                // On a download failure, the local file created as
                                                // the target is removed first and the caller's
                                                // rejection runs after that. Success needs no
                                                // wrapper: f is passed straight in because the chain
                                                // has already been moved to the main looper.
                                                r.call(t);
                                            }

                                        });
                                        // Stored only after all callbacks are attached. An abort
                                        // that arrives before the check above is caught by
                                        // isAborting.
                                        download.set(started);
                                    }

                                }

                            }, new R() {

                            /* {@inheritDoc} */
                            @Override
                            public void call(final Throwable t) {
                                // Notify failure
                                MainLooperExecutor.instance()
                                .execute(new Runnable() {

                                    // A failed lookup never created a local file, so there is
                                    // nothing to remove; the error is only re-posted onto the main
                                    // looper.
                                    public void run() {
                                        r.call(t);
                                    }

                                });
                            }

                        });
                    }

                    /* {@inheritDoc} */
                    @Override
                    public void abort() {
                        // Null while the file lookup is still running; the flag then keeps the
                        // download from being submitted.
                        isAborting.set(true);
                        final Progress<File, File> d = download.get();
                        // Abort download
                        if (d != null) {
                            // The unwrapped promise is lifted, the same step that ModelDriveAdd's
                            // onAbort takes on its upload.
                            d.unwrap().lift();
                        }
                    }

                }
            );
    }

    /* Clear all downloaded files */
    public void clearDownloads() {
        // Removes every file DriveFileManager holds, whether openFile or downloadFile created it;
        // nothing here aborts a download that is still running.
        DriveFileManager
            .instance(context())
            .removeAllFiles();
    }

}
