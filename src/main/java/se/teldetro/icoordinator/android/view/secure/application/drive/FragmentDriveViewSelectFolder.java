/*
 * Shows a drive view for picking a destination folder, listing only folders, so that a subclass
 * can act on a target file or folder once the user confirms. The static create resolves the target
 * asynchronously and writes two states into the fragment arguments: the folder being shown at the
 * top level, and the target in a nested bundle. onAttach reads the target back, so stateTarget is
 * null until the fragment is attached. Moving into a subfolder or up goes through
 * SelectFolderNavigator, which replaces the current picker with a fresh one from create() that
 * carries the same target. Subclasses supply the subtitle, the confirm action and the reaction to
 * a rejected confirm.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataEntityType;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DataFileAdapter;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveNavigator;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveState;
import se.teldetro.icoordinator.android.view.util.FragmentFactory;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveViewSelectFolder;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Lets the user pick a destination folder for the target file.
 *
 */
public abstract class FragmentDriveViewSelectFolder<ViewModel extends ModelDriveViewSelectFolder>
        extends FragmentDriveView<ViewModel>
        implements FragmentFactory<FragmentDriveViewSelectFolder>{


    /**
     * Key of the nested bundle that holds the target state; the rest of the arguments bundle is
     * the shown folder's own state.
     */
    private static final String BUNDLE_TARGET = "target";

    /**
     * State of the file or folder being operated on, restored from the arguments in onAttach.
     */
    private DriveState stateTarget;

    /**
     * Resolves targetNode against state and fills in folder's arguments; the promise yields the
     * same fragment instance that was passed in.
     */
    protected static Promise<FragmentDriveViewSelectFolder> create(
            final FragmentDriveViewSelectFolder folder,
            DriveState state,
            DataFile targetNode) {
        return
                DriveState.of(state, targetNode)
                        .then(new Promise.Then<DriveState, FragmentDriveViewSelectFolder>() {
                            @Override
                            public void onFulfill(DriveState target, Promise.F<FragmentDriveViewSelectFolder> next, Promise.R reject) throws Exception {
                                /**
                                 * The target state is the file to operate on; the fragment
                                 * starts out in the folder that contains it.
                                 */
                                DriveState current = target.up().get();
                                // up().get() requires the resolved target to have a parent state;
                                // that parent becomes the folder shown first.
                                next.call(create(folder, current, target));
                            }
                        });



    }


    /**
     * The top-level bundle is the shown folder and the target is nested under BUNDLE_TARGET;
     * onAttach reads these arguments back.
     */
    private static FragmentDriveViewSelectFolder create(FragmentDriveViewSelectFolder result, DriveState node, DriveState target) {
        Bundle b = node.toBundle();
        b.putBundle(BUNDLE_TARGET, target.toBundle());
        result.setArguments(b);
        return result;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Restored before any view is built, because onCreateToolbar and dataFileAdapter both read
        // stateTarget().
        stateTarget = DriveState.of(getArguments().getBundle(BUNDLE_TARGET));
    }


    @Override
    protected void onCreateContent(LayoutInflater inflater, ViewGroup parent) {
        // The header wraps the base content: it is inflated unattached, filled by
        // super.onCreateContent, then added to parent last.
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.view_drive_select_folder, parent, false);
        // At the root there is no parent state, so the location label is hidden.
        if (! state().up().isPresent()){
            textLocation.setVisibility(View.GONE);
        }
        header
                .findViewById(R.id.action_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close leaves the picker entirely through navigateOut, not one folder
                        // level.
                        navigator().navigateOut();
                    }
                });
        TextView subtitle = (TextView) header
                .findViewById(R.id.text_subtitle);
        onCreateSubtitle(subtitle);
        // Passing header instead of parent makes the base content render inside the picker's
        // header layout.
        super.onCreateContent(inflater, header);
        parent.addView(header);
    }

    @Override
    protected void onCreateToolbar(LayoutInflater inflater, ViewGroup toolbar, ViewGroup toolbarStart, ViewGroup toolbarEnd) {
        View button = inflater.inflate(R.layout.imagebutton_icon_folder_add, toolbarStart, false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionCreateFolder().run();
            }
        });
        toolbarStart.addView(button);

        View buttonConfirm = inflater.inflate(R.layout.imagebutton_icon_confirm, toolbarEnd, false);
        // Confirm only acts when the shown folder differs from the target's parent; for a file in
        // folder A, viewing A gives a dimmed button whose tap calls onActionConfirmRejected
        // instead.
        if (!stateTarget().up().get().equals(state())){
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionConfirm();
                }
            });
        } else {
            buttonConfirm.setAlpha(0.33F);
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionConfirmRejected();
                }
            });
        }
        toolbarEnd.addView(buttonConfirm);
    }

    protected abstract void onCreateSubtitle(TextView overview);

    /**
     * Do some operation on the file setup in the subclass, when the user has
     * confirmed the target directory.
     */
    protected abstract void onActionConfirm();
    /**
     * React if the user tries to move the file to the directory it already
     * belongs to.
     */
    protected abstract void onActionConfirmRejected();

    public DriveState stateTarget() {
        return stateTarget;
    }

    @Override
    protected DataFileAdapter dataFileAdapter() {
        // The target's token, when present, is used to drop the target itself from the list.
        final Optional<DataEntityToken> block = stateTarget().entityToken();

        return
                new DataFileAdapter.Builder(getActivity())
                        .setFilter(
                                new DataFileAdapter.Filter() {
                                    @Override
                                    public boolean test(DataFile x) {
                                        // Keeps an entry only if it is a folder and, when the
                                        // target has a token, is not the target; with no token
                                        // every folder passes.
                                        return
                                                x.token().entityType() == DataEntityType.FOLDER &&
                                                        (! block.isPresent() || ! x.token().equals(block.get()));
                                    }
                                })
                        .setMenuEnabled(false)
                        .setOnEntryClickListener(new DataFileAdapter.OnEntryClickListener() {
                            @Override
                            public void onEntryClick(DataFile data) {
                                // Goes through SelectFolderNavigator, so opening a folder swaps in
                                // a new picker for that folder.
                                navigator().navigateTo(data);
                            }
                        })
                        .build();

    }

    /**
     * Wraps the base navigator so that moving between folders replaces the current picker instead
     * of pushing another; navigateOut pops it.
     */
    public class SelectFolderNavigator implements DriveNavigator {

        private final DriveNavigator navigator;

        public SelectFolderNavigator(DriveNavigator navigator) {
            this.navigator = navigator;
        }

        @Override
        public void navigateTo(DataFile data) {
            navigateTo(state().to(data));
        }

        private void navigateTo(DriveState state) {
            // create() is the enclosing fragment's FragmentFactory method, so the new picker is
            // the same subclass, and it carries the same target.
            navigateTo(FragmentDriveViewSelectFolder.create(create(), state, stateTarget()));
        }

        @Override
        public void navigateTo(FragmentDriveBase result) {
            // Popping first and then pushing keeps a single picker on the wrapped navigator's
            // stack while browsing.
            navigator.navigateUp();
            navigator.navigateTo(result);
        }

        @Override
        public void navigateUp() {
            Optional<DriveState> up = state().up();
            if (up.isPresent()){
                navigateTo(up.get());
            } else {
                // At the root there is no parent, so the call only logs and the view stays where
                // it is.
                Log.e(tag(), "Cannot navigate up to nothing. State: " + state());
            }
        }

        @Override
        public void panic(Fragment f, Throwable e) {
            navigator.panic(f, e);
        }

        public void navigateOut() {
            // A single navigateUp on the wrapped navigator pops the current picker.
            navigator.navigateUp();
        }
    }

    @Override
    protected SelectFolderNavigator navigator() {
        // A new wrapper is built on each call; it holds nothing but the wrapped navigator.
        return
                new SelectFolderNavigator(
                        super.navigator());

    }


}
