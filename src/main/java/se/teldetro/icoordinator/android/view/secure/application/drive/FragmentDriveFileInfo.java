/*
 * Shows the details of one Drive entry: its created and modified times, its size (hidden for
 * folders), each permission with its actions, and its meta field values. create stores a
 * DriveState as the fragment's arguments, and onCreate builds a ModelDriveFileInfo from that
 * state's entity token. onCreateContent inflates the layout and binds the view fields.
 * onActivityCreated then calls refresh, which combines three model fetches with
 * PromiseUtils.allOf, and each fetch's callback fills its own group of views. Because those
 * callbacks write to the fields bound in onCreateContent, the fields must be set before refresh
 * runs.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.data.DataEntityType;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.util.data.DataPermission;
import se.teldetro.icoordinator.android.util.data.DataPermissionAction;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveState;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.MediaIconResolver;
import se.teldetro.icoordinator.android.view.util.PermissionActionUtils;
import se.teldetro.icoordinator.android.view.util.StringFormatUtils;
import se.teldetro.icoordinator.android.view.util.TextViewUtils;
import se.teldetro.icoordinator.android.view.util.widget.AirborneProgressLayout;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveFileInfo;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

/**
 * File information for Drive.
 */
public class FragmentDriveFileInfo extends FragmentDriveBase<ModelDriveFileInfo> {

    /* Children and state */
    private ModelDriveFileInfo model;

    /* Elements */
    @SuppressWarnings("WeakerAccess")
    AirborneProgressLayout groupProgress;
    @SuppressWarnings("WeakerAccess")
    TextView textInfoCreated;
    @SuppressWarnings("WeakerAccess")
    TextView textInfoModified;
    @SuppressWarnings("WeakerAccess")
    TextView textInfoSize;
    /**
     * Holds one inflated permission item per permission, or a single placeholder text; it is
     * emptied and refilled on every refresh.
     */
    @SuppressWarnings("WeakerAccess")
    ViewGroup groupInfoPermissions;
    /**
     * Holds the meta field value labels, although it is bound to the group_info_meta_fields_values
     * view; like the permissions group it is emptied and refilled on every refresh.
     */
    @SuppressWarnings("WeakerAccess")
    ViewGroup groupInfoMetaFieldsLabels;

    /**
     * Factory method
     */
    public static FragmentDriveFileInfo create(DriveState state) {
        // The state travels as the fragment's arguments bundle, which Android keeps when it
        // recreates the fragment.
        FragmentDriveFileInfo f = new FragmentDriveFileInfo();
        f.setArguments(state.toBundle());
        return f;
    }

    /**
     * The model is built here from the entity token in the state, so model() returns null until
     * onCreate has run.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        // Create model
        model = new ModelDriveFileInfo(getActivity(), state().entityToken());
    }

    /** Creates content */
    @SuppressLint("InflateParams") @Override protected void onCreateContent(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated with attachToRoot false because the finished tree is added to parent explicitly
        // at the end of this method.
        ViewGroup contentViews = (ViewGroup)inflater.inflate(R.layout.view_drive_file_info, parent,false);

        // Hide location
        textLocation.setVisibility(View.GONE);

        // Bind overview elements
        TextView textName = (TextView)contentViews.findViewById(R.id.text_subtitle);
        textName.setText(state().name());
        // The start icon is chosen from both the entry's name and its entity token.
        TextViewUtils.setStartIconTo(textName, MediaIconResolver.fromNameAndEntityToken(state().name(), state().entityToken()));

        // Close button navigates up
        View buttonClose = contentViews.findViewById(R.id.action_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                navigator().navigateUp();
            }
        });

        // Bind content elements
        groupProgress = (AirborneProgressLayout)contentViews.findViewById(R.id.group_progress);
        textInfoCreated = (TextView)contentViews.findViewById(R.id.text_info_created);
        textInfoModified = (TextView)contentViews.findViewById(R.id.text_info_modified);
        textInfoSize = (TextView)contentViews.findViewById(R.id.text_info_size);
        groupInfoPermissions = (ViewGroup)contentViews.findViewById(R.id.group_info_permissions);
        // These fields are read later by the refresh callbacks, so every lookup has to succeed
        // here.
        groupInfoMetaFieldsLabels = (ViewGroup)contentViews.findViewById(R.id.group_info_meta_fields_values);

        // Attach
        parent.addView(contentViews);
    }

    @Override
    protected void onCreateToolbar(@NonNull LayoutInflater inflater, @NonNull ViewGroup toolbar, @NonNull ViewGroup toolbarStart, @NonNull ViewGroup toolbarEnd) {
        // The whole toolbar is hidden; the close button inside the content provides the only
        // navigate-up action on this screen.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for the failure toast, which may come after the screen was left
        final Activity activity = getActivity();

        // Update details
        refresh().then(new Promise.F<Void>() {
            @Override public void call(Void aVoid) {
                // Runs only when the combined promise from refresh fulfils; the rejection branch
                // logs and shows a toast but never calls showChildren.
                groupProgress.showChildren();
            }
        }, new Promise.R() {
            @Override public void call(Throwable throwable) {
                Toast.makeText(activity, R.string.text_drive_could_not_get_information, Toast.LENGTH_LONG).show();
                Log.w(tag(), "Failed to fetch file information.", throwable);
            }
        });
    }

    @Override
    public Promise<Void> refresh() {
        // Captured once so the async callbacks below use the same activity for inflating views.
        final Activity activity = getActivity();
        // The inflater is taken from the activity captured above, so every item view in the
        // callbacks is inflated with the same context.
        final LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The three fetches are started together, and allOf combines them; thenFulfillWith(null)
        // gives the caller a plain Promise<Void> in place of the combined result.
        return PromiseUtils
            // Fetch required info
            .allOf(

                // Fetch file information
                model().file().then(new Promise.Then<Optional<DataFile>, Void>() {
                    @Override public void onFulfill(Optional<DataFile> value, Promise.F<Void> fulfill, Promise.R reject) throws Exception {
                        // An absent file only logs a warning and still fulfils, so the date and
                        // size texts keep whatever they showed before.
                        if (value.isPresent()) {
                            DataFile file = value.get();
                            // getDateTimeInstance uses the default style and the device's default
                            // locale, so the exact text differs between devices.
                            DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance();

                            // Display information
                            textInfoCreated.setText(dateTimeFormat.format(file.createdAt().getTime()));
                            textInfoModified.setText(dateTimeFormat.format(file.modifiedAt().getTime()));

                            // Hide size if this is a folder
                            if (file.token().entityType().equals(DataEntityType.FOLDER)) {
                                // The size row is looked up in this screen's own content, which
                                // stays at hand after the screen was left.
                                groupProgress.findViewById(R.id.row_info_size).setVisibility(View.GONE);
                            } else {
                                // Show size
                                groupProgress.findViewById(R.id.row_info_size).setVisibility(View.VISIBLE);
                                // The raw size is converted to display text by
                                // StringFormatUtils.fileSize.
                                textInfoSize.setText(StringFormatUtils.fileSize(file.size()));
                            }
                        } else {
                            Log.w(tag(), "Not viewing a file.");
                        }

                        // Fulfill
                        fulfill.call(null);
                    }
                }),

                // Fetch file permissions
                model().filePermissions().then(new Promise.Then<List<DataPermission>, Void>() {
                    // Rebuilds the whole permissions group from the list, so running refresh again
                    // never stacks duplicate items.
                    @Override public void onFulfill(List<DataPermission> value, Promise.F<Void> fulfill, Promise.R reject) throws Exception {
                        // Clear all children
                        groupInfoPermissions.removeAllViews();

                        // Add permissions
                        int i=0;
                        // i is both the insert position and the count of added items; with two
                        // permissions the items go in at 0 and 1, i ends at 2, and no empty
                        // message is added.
                        for (DataPermission permission : value) {
                            // Inflate new permission view and set name
                            ViewGroup permissionViews = (ViewGroup)inflater.inflate(R.layout.listitem_permission, groupInfoPermissions, false);
                            ((TextView)permissionViews.findViewById(R.id.text_permission_name)).setText(permission.name());

                            // Attach permissions views
                            int j=0;
                            // Each permission's actions are shown as separate labels inside that
                            // item's own actions group, and j is their insert position there.
                            ViewGroup actionsGroup = (ViewGroup)permissionViews.findViewById(R.id.group_permission_actions);
                            for (DataPermissionAction permissionAction : permission.actions()) {
                                TextView textAction = (TextView)inflater.inflate(R.layout.listitem_label, actionsGroup, false);
                                // The action is turned into text through PermissionActionUtils,
                                // using the captured activity as context.
                                textAction.setText(PermissionActionUtils.string(activity, permissionAction));
                                actionsGroup.addView(textAction, j);
                                j+=1;
                            }

                            // Attach item
                            groupInfoPermissions.addView(permissionViews, i);
                            i+=1;
                        }

                        // Check if empty
                        if (i == 0) {
                            // Inflate new view with an empty message
                            TextView emptyText = new TextView(activity);
                            // The placeholder is a bare TextView built in code, so it carries none
                            // of the styling from the list item layouts.
                            emptyText.setText(R.string.text_permissions_none);
                            groupInfoPermissions.addView(emptyText);
                        }

                        // Fulfill
                        fulfill.call(null);
                    }
                }),

                // Set meta field values
                model().fileMetaFieldsValues().then(new Promise.Then<List<String>, Void>() {
                    // Follows the same pattern as the permissions callback: clear, add one label
                    // per string in list order, and fall back to a placeholder when nothing was
                    // added.
                    @Override public void onFulfill(List<String> value, Promise.F<Void> fulfill, Promise.R reject) throws Exception {
                        // Clear all children
                        groupInfoMetaFieldsLabels.removeAllViews();

                        // Add meta fields
                        int i=0;
                        TextView labelTextView;
                        for (String label : value) {
                            // Inflate and display label
                            labelTextView = (TextView) inflater.inflate(R.layout.listitem_label, groupInfoMetaFieldsLabels, false);
                            labelTextView.setText(label);
                            groupInfoMetaFieldsLabels.addView(labelTextView, i);
                            // With values such as two labels, they are inserted at 0 and 1 and i
                            // ends at 2, which skips the empty message below.
                            i+=1;
                        }

                        // Check if empty
                        if (i == 0) {
                            // An empty list gives exactly one child, the "none" text, because the
                            // group was cleared first.
                            TextView emptyText = new TextView(activity);
                            emptyText.setText(R.string.text_meta_fields_values_none);
                            groupInfoMetaFieldsLabels.addView(emptyText);
                        }

                        // Fulfill
                        fulfill.call(null);
                    }
                })
            )
            .thenFulfillWith(null);
    }

    @Override
    protected ModelDriveFileInfo model() {
        // Returns the instance created in onCreate; refresh fetches through this method rather
        // than reading the field directly.
        return model;
    }
}
