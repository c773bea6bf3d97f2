/*
 * Carries out navigation and error handling for ActivityDrive by working on the activity's shared
 * fragment stack. Folder-like entities push a new fragment whose arguments are the top fragment's
 * state advanced to that entity. Plain files are downloaded behind a progress dialog and opened in
 * an external viewer. navigateUp pops and finishes the activity once the stack is empty. panic
 * turns errors from the top fragment into a message plus navigating up, logging out or finishing,
 * and only logs errors from fragments no longer on top. Stack operations do nothing while the
 * stack is absent.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveNavigator;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveState;
import se.teldetro.icoordinator.android.view.util.MimeTypeUtils;
import se.teldetro.icoordinator.android.view.util.dialog.DialogProgress;
import se.teldetro.icoordinator.core.transport.TransportOfflineException;
import se.teldetro.icoordinator.core.transport.auth.AuthenticationException;
import se.teldetro.icoordinator.core.transport.http.HttpRequestException;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.util.async.Progress;
import se.teldetro.icoordinator.core.util.async.Promise;

class DriveNavigatorImpl implements DriveNavigator {

    final ActivityDrive drive;
    DriveNavigatorImpl(ActivityDrive drive) { this.drive = drive; }

    /**
     * Folder, smart folder and smart folder root each get their own view class; FILE triggers a
     * download, and any other entity type throws IllegalArgumentException.
     */
    @Override public void navigateTo(@NonNull DataFile file) {
        switch (file.token().entityType()) {
            case FOLDER:
                navigateToFolderView(file, FragmentDriveViewFolder.class);
                break;
            case SMART_FOLDER:
                navigateToFolderView(file, FragmentDriveViewSmartFolder.class);
                break;
            case SMART_FOLDER_ROOT:
                navigateToFolderView(file, FragmentDriveViewSmartFolderRoot.class);
                break;
            case FILE:
                downloadFile(file);
                break;
            default:
                throw new IllegalArgumentException("Cannot navigate to: " + file);
        }
    }

    /**
     * The class is created reflectively, so it needs an accessible no-argument constructor;
     * reflection failures and any exception from the push are rethrown wrapped in
     * RuntimeException.
     */
    private void navigateToFolderView(DataFile file, Class<? extends FragmentDriveView> folderViewClass) {
        try {
            if (drive.stack.isPresent()) {
                FragmentDriveView folderView = folderViewClass.newInstance();
                // Deriving from the current top's state nests the new view under whatever view is
                // showing now.
                DriveState newState = drive.stack.get().peek().state().to(file);
                folderView.setArguments(newState.toBundle());
                drive.stack.get().push(folderView);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * openFile yields a local file, from which a view intent is built with a FileProvider content
     * URI and a MIME type resolved from the file name. If no activity can handle it, a toast is
     * shown and neither f nor r is called, so the chained viewer launch and error handler never
     * run. Otherwise the download's success hands the intent to f, which leads to
     * startActivityForResult, and its failure goes to r, which reaches the error handler below.
     */
    private void downloadFile(final DataFile file) {
        drive.model().openFile(file).then(new Promise.Then<File, Intent>() {
            @Override public void onFulfill(final File localFile, final Promise.F<Intent> f, final Promise.R r) {
                final Intent fileViewIntent = new Intent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .setAction(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(drive, drive.getString(R.string.app_sys_content_authority_drive), localFile),
                                MimeTypeUtils.resolveFilename(localFile.getName()));
                PackageManager pm = drive.getPackageManager();
                if (pm.queryIntentActivities(fileViewIntent, 0).size() <= 0) {
                    Toast.makeText(drive, R.string.text_drive_cannot_open_file, Toast.LENGTH_LONG).show();
                } else {
                    // Held in an AtomicReference so the dismiss callback and the completion
                    // callback share one slot; completion clears it.
                    final AtomicReference<Progress<File, File>> download = new AtomicReference<>(drive.model().downloadFile(file));

                    final DialogProgress dialog = new DialogProgress(drive)
                            .title(file.name())
                            .message(R.string.text_file_download_starting)
                            .callback(new DialogProgress.Callback() {
                                @Override public void onDismissed() {
                                    Log.d(drive.tag(), "Dismissed: " + file);
                                    // Null once the download has finished, so a dismissal caused
                                    // by completion does not call lift.
                                    Progress<File, File> attempt = download.get();
                                    if (attempt != null) {
                                        attempt.unwrap().lift();
                                    }
                                }
                            })
                            .show();

                    download.get()
                            .onStart(new Progress.S<File>() {
                                @Override public void call(File target) {
                                    dialog.message(R.string.text_file_download_progress);
                                    // Shows an indeterminate-looking 0 of 1 until real byte counts
                                    // arrive.
                                    dialog.progress(0, 1);
                                }
                            }).onProgress(new Progress.P() {
                                @Override public void call(long done, long total) { dialog.progress((int) done, (int) total); }
                            })
                            .unwrap().thenAlways(new Promise.A() {
                                @Override public void call() {
                                    download.set(null);
                                    dialog.dismiss();
                                }
                            }).then(new Promise.F<File>() {
                                // The downloaded file parameter is not used; the intent already
                                // built from localFile is what gets passed on.
                                @Override public void call(File file) throws Exception {
                                    f.call(fileViewIntent);
                                }
                            }, r);
                }
            }
        }).then(new Promise.F<Intent>() {
            @Override public void call(Intent fileViewIntent) {
                // Request code 1 is the file view result handled in ActivityDrive.onActivityResult.
                drive.startActivityForResult(fileViewIntent, ActivityDrive.REQUEST_FILE_VIEW);
            }
        }, new Promise.R() {
            // Offline failures get their own long message, while every other failure is logged and
            // shown with a short generic toast.
            @Override public void call(Throwable t) {
                if (t instanceof TransportOfflineException) {
                    Toast.makeText(drive, R.string.text_file_download_unavailable_offline, Toast.LENGTH_LONG).show();
                } else {
                    Log.e(drive.tag(), "Failed to download file.", t);
                    Toast.makeText(drive, R.string.text_file_download_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Pushes the caller's fragment unchanged, without deriving any state.
     */
    @Override public void navigateTo(FragmentDriveBase fragment) {
        if (drive.stack.isPresent()) {
            drive.stack.get().push(fragment);
        }
    }

    /**
     * For example, going up from a stack holding only the root fragment leaves it empty and
     * finishes the activity.
     */
    @Override public void navigateUp() {
        if (drive.stack.isPresent()) {
            drive.stack.get().pop();
            if (drive.stack.get().isEmpty()) {
                drive.finish();
            }
        }
    }

    /**
     * The origin is compared by identity with the stack top. A 403 navigates up. An
     * AuthenticationException or a 401 logs out. An HttpRequestException caused by an IOException
     * shows a network warning and logs out. Anything else finishes the activity.
     */
    @Override public void panic(@NonNull Fragment origin, @NonNull Throwable e) {
        if (drive.stack.isPresent() && drive.stack.get().peek() == origin) {
            if (e instanceof HttpResponseException && ((HttpResponseException) e).httpResponse().code() == 403) {
                liveFragmentForbiddenInfo(e);
            } else if (e instanceof AuthenticationException // a 401 arrives wrapped by the session
                    || e instanceof HttpResponseException && ((HttpResponseException) e).httpResponse().code() == 401) {
                liveFragmentUnauthorizedInfo(e);
            } else if (e instanceof HttpRequestException) {
                Throwable cause = e.getCause();
                if (cause != null && cause instanceof IOException) {
                    liveFragmentNetworkWarning(cause);
                } else {
                    liveFragmentError(e);
                }
            } else {
                liveFragmentError(e);
            }
        } else {
            deadFragmentWarning(e);
        }
    }

    /**
     * Leaves only the forbidden view by popping it, keeping the rest of the activity open.
     */
    private void liveFragmentForbiddenInfo(Throwable e) {
        Log.i(drive.tag(), "Permission error.", e);
        Toast.makeText(drive, R.string.text_drive_listing_forbidden, Toast.LENGTH_SHORT).show();
        navigateUp();
    }

    /**
     * Ends the session through the activity after telling the user authentication failed.
     */
    private void liveFragmentUnauthorizedInfo(Throwable e) {
        Log.i(drive.tag(), "Authentication error.", e);
        Toast.makeText(drive, R.string.text_authentication_failed, Toast.LENGTH_LONG).show();
        drive.logout();
    }

    /**
     * Network failures also log out, the same as authentication failures, but with a different
     * message.
     */
    private void liveFragmentNetworkWarning(Throwable e) {
        Log.w(drive.tag(), "Network error.", e);
        Toast.makeText(drive, R.string.text_network_failed, Toast.LENGTH_LONG).show();
        drive.logout();
    }

    /**
     * Closes the whole drive activity rather than just popping the failing view.
     */
    private void liveFragmentError(Throwable e) {
        Log.e(drive.tag(), "Live fragment error.", e);
        Toast.makeText(drive, R.string.text_drive_listing_failed, Toast.LENGTH_SHORT).show();
        drive.finish();
    }

    /**
     * The fragment is no longer shown, so no message is shown and the stack is left alone.
     */
    private void deadFragmentWarning(Throwable e) {
        Log.w(drive.tag(), "Dead fragment error.", e);
    }
}
