/*
 * Base class for drive screens, which gives each one a shared frame with a location line, a
 * toolbar and a content area. In onAttach it takes the navigator from the host (cast to
 * ActivityDrive, so any other host fails there), reads the DriveState from the fragment arguments,
 * and sets up a resource event receiver. onCreateView depends on that state, so it needs onAttach
 * to have run first; it fills the frame and passes the toolbar and content groups to the subclass
 * hooks. Broadcast events are checked against the model's file, which either refreshes the
 * location text or leaves the screen.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.util.broadcast.ResourceEventManager;
import se.teldetro.icoordinator.android.util.broadcast.ResourceEventReceiver;
import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.view.BaseFragment;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveNavigator;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveState;
import se.teldetro.icoordinator.android.view.util.Promises;
import se.teldetro.icoordinator.android.view.util.dialog.DialogField;
import se.teldetro.icoordinator.android.view.util.dialog.DialogInfo;
import se.teldetro.icoordinator.android.view.util.form.FieldType;
import se.teldetro.icoordinator.android.view.util.form.FieldValidator;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveBase;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public abstract class FragmentDriveBase<ViewModel extends ModelDriveBase<?>> extends BaseFragment<ViewModel> {

  /**
   * Set in onAttach and null before it; subclasses reach it through navigator().
   */
  private DriveNavigator navigator;

  private DriveState state;

  /**
   * Built in onAttach and unregistered in onDestroy, so events stop once the fragment is
   * destroyed.
   */
  private ResourceEventManager eventManager;

  /**
   * Assigned in onCreateView before the subclass hooks run, so onCreateContent may already hide or
   * change it; refresh later overwrites its text.
   */
  protected TextView textLocation;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Store navigator
    navigator = ((ActivityDrive) activity).navigator();

    // Get view configuration
    state = DriveState.of(getArguments());

    // Setup broadcast listener
    eventManager = new ResourceEventManager(activity, new BroadcastReceiver());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_drive_base, parent, false);

    // Location
    textLocation = (TextView) view.findViewById(R.id.text_location);
    // Display location for the current file
    textLocation.setText(state().name());

    // Toolbar content
    ViewGroup toolbar = (ViewGroup) view.findViewById(R.id.group_toolbar);
    ViewGroup toolbarStart = (ViewGroup) view.findViewById(R.id.group_toolbar_start);
    ViewGroup toolbarEnd = (ViewGroup) view.findViewById(R.id.group_toolbar_end);
    // Content
    ViewGroup content = (ViewGroup) view.findViewById(R.id.group_content);
    // Delegate
    onCreateContent(inflater, content);
    // The content is built before the toolbar, so onCreateToolbar can use any views that
    // onCreateContent stored.
    onCreateToolbar(inflater, toolbar, toolbarStart, toolbarEnd);

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    eventManager.unregister();
  }

  public DriveState state() {
    return state;
  }

  protected Promise<Void> refresh() {
    // Asks the model for the current file and shows its name when one is present. When no file is
    // present the old location text stays. The returned promise is fulfilled with null in both
    // cases.
    return model().file().then(new Promise.Then<Optional<DataFile>, Void>() {
      @Override
      public void onFulfill(Optional<DataFile> result, Promise.F<Void> f, Promise.R ignored) throws Exception {
        // Update location
        if (result.isPresent()) {
          textLocation.setText(result.get().name());
        }

        // Finish
        f.call(null);
      }
    });
  }

  /**
   * Returns a promise that stays pending until the user saves a name in the dialog. It is
   * fulfilled once the model has created the folder, or rejected with the model's failure after an
   * info dialog is shown.
   */
  protected Promise<Void> onActionCreateFolder() {
    // Create promise
    return new Promise<>(new Promise.Task<Void>() {
      @Override
      public void call(final Promise.F<Void> f, final Promise.R r) {
        // Show input dialog
        final Activity activity = getActivity();
        // Names must pass the ENTITY_NAME field rules, must not be empty, and may be at most 128
        // characters long.
        new DialogField(activity)
            // Set title
            .title(R.string.title_folder_new_name)
            // Validate field
            .validator(new FieldValidator.Builder(activity)
                // Set field type
                .fieldType(FieldType.ENTITY_NAME)
                // No empty
                .allowEmpty(false)
                // Length limit
                .maxLength(128)
                // Build
                .build())
            // Store result
            .callback(new DialogField.Callback() {
              @Override
              public boolean onSave(EditText field, boolean exit) {
                // Save
                if (exit) {
                  // Create folder
                  model().createFolder(field.getText().toString()).then(new Promise.F<Void>() {
                    @Override
                    public void call(Void ignored) throws Exception {
                      f.call(null);
                    }
                  }, new Promise.R() {
                    @Override
                    public void call(Throwable reason) {
                      // Inform user
                      Log.e(tag(), "Folder creation failed.", reason);
                      DialogInfo.show(activity, R.string.text_folder_create_failed);
                      r.call(reason);
                    }
                  });
                }
                // The callback returns at once while folder creation runs asynchronously. Folder
                // creation is only started when exit is true.
                return exit;
              }
            })
            // Show
            .show();
      }
    });
  }

  protected DriveNavigator navigator() {
    return navigator;
  }

  /**
   * Builds a rejection handler that logs the failure at warning level with the given message and
   * shows resId as a short toast.
   */
  protected Promise.R onRejectToastAndLog(final int resId, final String message) {
    return new Promise.R() {
      @Override
      public void call(Throwable reason) {
        // Log
        Log.w(tag(), message, reason);
        // Tell user
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
      }
    };
  }

  /**
   * Builds a rejection handler that passes the failure and this fragment to the navigator's panic
   * handling.
   */
  protected Promise.R onRejectPanic() {
    return new Promise.R() {
      @Override
      public void call(Throwable reason) {
        // Panic
        navigator().panic(FragmentDriveBase.this, reason);
      }
    };
  }

  /**
   * Subclasses must inflate their views into parent and add them to it themselves.
   */
  protected abstract void onCreateContent(LayoutInflater inflater, ViewGroup parent);

  protected abstract void onCreateToolbar(LayoutInflater inflater, ViewGroup toolbar,
      ViewGroup toolbarStart, ViewGroup toolbarEnd);

  /**
   * Compares each event's entity token with the model's file, so events for other entities are
   * ignored.
   */
  private class BroadcastReceiver extends ResourceEventReceiver {
    @Override
    public void onActionRefresh(final DataEntityToken entity) {
      // Refresh if token matches
      model().fileMatches(entity).then(new Promise.F<Boolean>() {
        @Override
        public void call(Boolean match) {
          if (match) {
            // Success needs no follow-up; a failed refresh is only logged.
            refresh().then(Promises.<Void>onFulfillDoNothing(), Promises
                .onRejectLogError(tag(), "Failed to refresh."));
          }
        }
      }, Promises.onRejectLogError(tag(), "Failed to match against token: " + entity));
    }

    @Override
    public void onActionRemove(final DataEntityToken entity) {
      // Navigate up if token matches
      model().fileMatches(entity).then(new Promise.F<Boolean>() {
        @Override
        public void call(Boolean match) {
          if (match) {
            // The displayed file was removed, so the screen goes up one level instead of showing a
            // stale entry.
            navigator().navigateUp();
          }
        }
      }, Promises.onRejectLogError(tag(), "Failed to match against token: " + entity));
    }
  }

}
