/*
 * Shows the children of a drive entry as a list and wires each entry's tap and menu actions (info,
 * move, copy, rename, delete) to navigation, dialogs and model calls. The lifecycle fixes the
 * order. onAttach creates the broadcast manager, onCreate builds the adapter, and onCreateContent
 * binds that adapter to the list. onActivityCreated then fades in a progress bar and runs refresh,
 * which loads every child through the model and replaces the adapter's entries. Resource
 * broadcasts about entities the adapter holds trigger another refresh, and onDestroy releases the
 * manager. Subclasses supply model() and may override dataFileAdapter.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.broadcast.ResourceEventManager;
import se.teldetro.icoordinator.android.util.broadcast.ResourceEventReceiver;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DataFileAdapter;
import se.teldetro.icoordinator.android.view.util.Animations;
import se.teldetro.icoordinator.android.view.util.Promises;
import se.teldetro.icoordinator.android.view.util.dialog.DialogConfirm;
import se.teldetro.icoordinator.android.view.util.dialog.DialogField;
import se.teldetro.icoordinator.android.view.util.dialog.DialogInfo;
import se.teldetro.icoordinator.android.view.util.form.FieldType;
import se.teldetro.icoordinator.android.view.util.form.FieldValidator;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveView;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

/**
 * Generic over the view model so a subclass can return its own ModelDriveView subtype from
 * model().
 */
public abstract class FragmentDriveView<ViewModel extends ModelDriveView>
        extends FragmentDriveBase<ViewModel> {
    protected ProgressBar progressBar;
    protected DataFileAdapter adapterFiles;
    protected ListView listFiles;
    /**
     * Created in onAttach and released in onDestroy; its events arrive through the inner
     * BroadcastReceiver.
     */
    private ResourceEventManager eventManager;


    @CallSuper
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The receiver reads adapterFiles, which is only assigned later in onCreate.
        eventManager = new ResourceEventManager(activity, new BroadcastReceiver());
    }



    @CallSuper
    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateContent calls setAdapter on listFiles.
        adapterFiles = dataFileAdapter();
    }



    /**
     * Overridable factory. The default enables the entry menu, opens an entry on a plain tap and
     * routes each menu item to the matching onAction method.
     */
    protected DataFileAdapter dataFileAdapter() {
        return new DataFileAdapter.Builder(getActivity())
                .setMenuEnabled(true)
                .setOnEntryClickListener(new DataFileAdapter.OnEntryClickListener() {
                    @Override public void onEntryClick(DataFile file) {
                        navigator().navigateTo(file);
                    }
                })
                .setOnMenuInfoClickListener(new DataFileAdapter.OnEntryClickListener() {
                    @Override public void onEntryClick(DataFile file) {
                        onActionInfo(file);
                    }
                })
                .setOnMenuMoveClickListener(new DataFileAdapter.OnEntryClickListener() {
                    @Override public void onEntryClick(DataFile file) {
                        onActionMove(file);
                    }
                })
                .setOnMenuCopyClickListener(new DataFileAdapter.OnEntryClickListener() {
                    @Override public void onEntryClick(DataFile file) {
                        onActionCopy(file);
                    }
                })
                .setOnMenuRenameClickListener(new DataFileAdapter.OnEntryClickListener() {
                    @Override public void onEntryClick(DataFile file) {
                        onActionRename(file);
                    }
                })
                .setOnMenuDeleteClickListener(new DataFileAdapter.OnEntryClickListener() {
                    @Override public void onEntryClick(DataFile file) {
                        onActionDelete(file);
                    }
                })
                .build();
    }



    @CallSuper
    @Override protected void onCreateContent(LayoutInflater inflater, ViewGroup parent) {
        FrameLayout         content;
        // Inflated with attachToRoot false so the list can be configured first; the layout is
        // added to parent explicitly at the end.
        content = (FrameLayout) inflater.inflate(R.layout.view_drive_view,
                                                 parent,
                                                 false);
        progressBar = (ProgressBar) content.findViewById(R.id.progress_bar);
        listFiles = (ListView) content.findViewById(R.id.list_files);
        // When the state has a parent, a header row with a button that navigates up is added;
        // otherwise the location text is hidden.
        if (state().up().isPresent()) {
            View up = inflater.inflate(R.layout.listaction_header__up_to,
                                       listFiles,
                                       false);
            TextView button = (TextView) up.findViewById(R.id.action_up_to);
            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    navigator().navigateUp();
                }
            });
            button.setText(getString(R.string.action_up_to, state().upName()));
            // Added before setAdapter below, because ListView on older platform releases rejects
            // headers added after an adapter is set. The header also occupies list position 0,
            // ahead of the file entries.
            listFiles.addHeaderView(up);
        } else {
            textLocation.setVisibility(View.GONE);
        }
        listFiles.setAdapter(adapterFiles);
        parent.addView(content);
    }



    @CallSuper
    @Override
    protected void onCreateToolbar(LayoutInflater inflater,
                                   ViewGroup toolbar,
                                   ViewGroup toolbarStart,
                                   ViewGroup toolbarEnd) {
        View button;
        // Add button placed in the start section of the toolbar; it opens FragmentDriveAdd for the
        // current state.
        button = inflater.inflate(R.layout.imagebutton_icon_add,
                                  toolbarStart,
                                  false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                navigator().navigateTo(FragmentDriveAdd.create(state()));
            }
        });
        toolbarStart.addView(button);
    }



    final void onActionInfo(DataFile file) {
        // state().to(file) derives the state for the chosen file, so the info screen is scoped to
        // that entry.
        navigator().navigateTo(FragmentDriveFileInfo.create(state().to(file)));
    }



    final void onActionMove(DataFile file) {
        // The selector is created asynchronously; when its promise fulfils the app navigates to
        // it, and a rejection goes to onRejectPanic.
        FragmentDriveViewSelectFolderAndMove.create(state(), file)
                .then(onFulfillNavigateToFragment(), onRejectPanic());
    }


    /**
     * Shared by move and copy, since both selector factories yield a
     * FragmentDriveViewSelectFolder.
     */
    private Promise.F<FragmentDriveViewSelectFolder> onFulfillNavigateToFragment() {
        return new Promise.F<FragmentDriveViewSelectFolder>() {
            @Override public void call(FragmentDriveViewSelectFolder selector) {
                navigator().navigateTo(selector);
            }
        };
    }



    final void onActionCopy(DataFile file) {
        // Same flow as onActionMove, using the copy selector instead.
        FragmentDriveViewSelectFolderAndCopy.create(state(), file)
                .then(onFulfillNavigateToFragment(), onRejectPanic());
    }



    final void onActionRename(final DataFile file) {
        // The field accepts entity names of 3 to 128 characters. For "report.final.pdf" the last
        // dot is at index 12, so "report.final" is preselected. For "notes" there is no dot, so
        // all 5 characters are preselected. For ".bashrc" the dot is at 0, so the selection is
        // empty.
        new DialogField(getActivity())
                .title(R.string.title_rename)
                .validator(new FieldValidator.Builder(getActivity())
                                   .fieldType(FieldType.ENTITY_NAME)
                                   .minLength(3)
                                   .maxLength(128)
                                   .build())
                .value(file.name())
                // Select the name without its extension.
                .valueSelection(0, file.name().lastIndexOf('.') != -1
                        ? file.name().lastIndexOf('.')
                        : file.name().length())
                .callback(new DialogField.Callback() {
                    // The return value tells the dialog whether to close. Only the action button
                    // submits; any other save keeps the dialog open. The dialog closes at once,
                    // without waiting for the rename result. Success does nothing here, and a
                    // later failure is logged and shown in an info dialog.
                    @Override public boolean onSave(EditText field, boolean actionButton) {
                        boolean exitDialog = false;
                        if (actionButton) {
                            model().renameFileTo(file, field.getText().toString())
                                    .then(Promises.onFulfillDoNothing(),
                                          new Promise.R() {
                                              @Override public void call(Throwable throwable) {
                                                  Log.e(tag(), "File rename failed.", throwable);
                                                  DialogInfo.show(getActivity(),
                                                                  R.string.text_rename_failed);
                                              }
                                          });
                            exitDialog = true;
                        }
                        return exitDialog;
                    }
                })
                .show();
    }



    /**
     * Asks for confirmation in a dialog titled with the file's name and using a red confirm
     * button. Only onConfirm calls the model, and a failure is logged and reported in an info
     * dialog.
     */
    final void onActionDelete(final DataFile file) {
        new DialogConfirm(getActivity())
                .title(file.name())
                .message(R.string.text_delete_confirm)
                .confirmButtonLabel(R.string.action_delete)
                .confirmButtonBackground(R.drawable.button_small_red)
                .callback(new DialogConfirm.Callback() {
                    @Override public void onConfirm() {
                        model().deleteFile(file)
                                .then(Promises.onFulfillDoNothing(),
                                      new Promise.R() {
                                          @Override public void call(Throwable throwable) {
                                              Log.e(tag(), "File delete failed.", throwable);
                                              DialogInfo.show(getActivity(),
                                                              R.string.text_delete_failed);
                                          }
                                      });
                    }
                    // Dismissing leaves the file untouched.
                    @Override public void onDismiss() { }
                })
                .show();
    }



    @CallSuper
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bar starts fully transparent and fades in after a 149 ms delay over 239 ms, so it is
        // fully visible at 388 ms. A load that finishes sooner sets it GONE before it becomes
        // noticeable.
        progressBar.setAlpha(0f);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.animate()
                   .setStartDelay(149L)
                   .setDuration(239L)
                   .setInterpolator(new DecelerateInterpolator(1.5f))
                   .alpha(1.0f)
                   .start();
        // On success the bar is hidden and the list fades in from below; a failure goes to
        // onRejectPanic.
        refresh().then(new Promise.F<Void>() {
            @Override public void call(Void unused) {
                progressBar.clearAnimation();
                progressBar.setVisibility(View.GONE);
                Animations.fadeInFromBelow(listFiles);
            }
        }, onRejectPanic());
    }



    @CallSuper
    @Override public void onDestroy() {
        super.onDestroy();
        // Releases the manager created in onAttach.
        eventManager.unregister();
    }



    /**
     * Requests all children in one call with OffsetLimit.EVERYTHING and replaces the adapter's
     * entries with them. The returned promise fulfils with null only after the adapter has been
     * updated, so callers can run UI changes after the data is shown.
     */
    @Override protected Promise<Void> refresh() {
        return model().fileChildren(OffsetLimit.EVERYTHING)
                      .then(new Promise.Then<PagedList<DataFile>, Void>() {
                          @Override
                          public void onFulfill(PagedList<DataFile> children,
                                                Promise.F<Void> fulfill,
                                                Promise.R reject) throws Exception {
                              adapterFiles.refresh(children.entries());
                              fulfill.call(null);
                          }
                      });
    }



    /**
     * Filters resource events to entries currently listed. A refresh or remove event for an entity
     * the adapter contains reloads the whole list, while status events are only logged.
     */
    class BroadcastReceiver extends ResourceEventReceiver {
        @Override public void onActionRefresh(DataEntityToken entity) {
            if (adapterFiles.contains(entity)) { refresh(); }
        }
        @Override public void onActionRemove(DataEntityToken entity) {
            if (adapterFiles.contains(entity)) { refresh(); }
        }
        /**
         * Reports failure through onRejectToastAndLog with text_refresh_failed, rather than
         * onRejectPanic as the initial load does.
         */
        private void refresh() {
            // Qualified so the call reaches the fragment's refresh, not this inner method of the
            // same name.
            FragmentDriveView.this
                    .refresh()
                    .then(Promises.onFulfillDoNothing(),
                          FragmentDriveView.this.onRejectToastAndLog(R.string.text_refresh_failed,
                                                                     "Failed to refresh."));
        }
        /**
         * Status callbacks only write debug log lines and do not touch the list.
         */
        @Override public void onStatusNormal(DataEntityToken entity) {
            Log.d(tag(), "Status: Normal (" + entity + ").");
        }
        @Override public void onStatusUploading(DataEntityToken entity) {
            Log.d(tag(), "Status: Uploading (" + entity + ").");
        }
        @Override public void onStatusDownloading(DataEntityToken entity) {
            Log.d(tag(), "Status: Downloading (" + entity + ").");
        }
        @Override public void onStatusError(DataEntityToken entity) {
            Log.d(tag(), "Status: Error (" + entity + ").");
        }
    }



}
