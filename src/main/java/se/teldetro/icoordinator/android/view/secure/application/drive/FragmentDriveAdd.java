package se.teldetro.icoordinator.android.view.secure.application.drive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileNotFoundException;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.secure.application.drive.util.DriveState;
import se.teldetro.icoordinator.android.view.util.Animations;
import se.teldetro.icoordinator.android.view.util.UriUtils;
import se.teldetro.icoordinator.android.view.util.UriUtils.ContentData;
import se.teldetro.icoordinator.android.view.util.dialog.DialogProgress;
import se.teldetro.icoordinator.android.viewmodel.secure.application.drive.ModelDriveAdd;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Screen for adding content at the drive location held in its DriveState arguments: upload files
 * picked from a document picker, or create a folder.
 */
public class FragmentDriveAdd extends FragmentDriveBase<ModelDriveAdd> {

  private static final int REQUEST_FILE_SELECT = 0;

  private ViewGroup groupActions;

  private ModelDriveAdd model;

  /**
   * The state travels as arguments so the base class can rebuild it with DriveState.of in
   * onAttach, which runs before onCreate reads state().
   */
  public static FragmentDriveAdd create(DriveState state) {
    FragmentDriveAdd fragment = new FragmentDriveAdd();
    fragment.setArguments(state.toBundle());
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The model needs the entity token, so it is built here, after onAttach has restored the
    // state.
    super.onCreate(savedInstanceState);

    // Create model
    model = new ModelDriveAdd(getActivity(), state().entityToken());
  }

  @Override
  protected void onCreateContent(LayoutInflater inflater, ViewGroup parent) {
    LinearLayout view = (LinearLayout) inflater.inflate(
        R.layout.view_drive_add, parent, false);

    // Hide location if at top
    if (!state().up().isPresent()) {
      textLocation.setVisibility(View.GONE);
    }

    // Actions
    view.findViewById(R.id.action_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        navigator().navigateUp();
      }
    });
    // Kept in a field because onActivityCreated animates it, and that runs after onCreateView has
    // set it.
    groupActions = (ViewGroup) view.findViewById(R.id.group_actions);
    view.findViewById(R.id.listaction_from_library).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onActionFromLibrary();
      }
    });
    view.findViewById(R.id.listaction_new_folder).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onActionNewFolder();
      }
    });

    parent.addView(view);
  }

  @SuppressWarnings("UnnecessaryLocalVariable")
  final void onActionFromLibrary() {
    Intent chooseFile = new Intent().setAction(Intent.ACTION_GET_CONTENT)
        // The MIME data type filter
        .setType("*/*")
        // Only return URIs that can be opened with ContentResolver
        .addCategory(Intent.CATEGORY_OPENABLE);

    // Allow multiple files selection
    allowMultipleIfAvailable(chooseFile);

    // Create intent to show the chooser dialog
    Intent intent = Intent.createChooser(chooseFile, null);

    /**
     * NOTE: The file selection should be handled in onActivityResult().
     */
    startActivityForResult(intent, REQUEST_FILE_SELECT);
  }

  /**
   * EXTRA_ALLOW_MULTIPLE exists from API 18. Older devices still get the picker but can return
   * only one file.
   */
  @TargetApi(18)
  private void allowMultipleIfAvailable(Intent fileSelect) {
    // Allow multiple selections
    if (Build.VERSION.SDK_INT >= 18) {
      fileSelect.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }
  }

  /**
   * Leaves this screen first, then opens the base class's folder dialog. The returned promise is
   * not observed here; failures are reported inside it.
   */
  final void onActionNewFolder() {
    navigator().navigateUp();
    onActionCreateFolder().run();
  }

  @Override
  protected void onCreateToolbar(LayoutInflater inflater, ViewGroup toolbar, ViewGroup toolbarStart,
      ViewGroup toolbarEnd) {
    // Hide toolbar
    toolbar.setVisibility(View.GONE);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Animate actions
    Animations.fadeInFromBelow(groupActions);
  }

  /**
   * A null intent, as from a cancelled picker, is ignored. Any request code other than
   * REQUEST_FILE_SELECT throws, since this fragment starts no other request.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (data != null) {
      switch (requestCode) {
        case REQUEST_FILE_SELECT: {
          // Navigate up once, whatever the number of picked files
          navigator().navigateUp();
          // One catch covers every item, so a failure stops the remaining items and shows a single
          // error toast.
          try {
            // First check for single
            Uri uri = data.getData();
            // A single pick arrives as getData(), a multiple pick as ClipData items.
            if (uri != null) {
              uploadFileAt(uri);
            }
            // If the single uri could not be found, assume the multiple-selection
            // is used instead
            else {
              // Get list of selected items
              ClipData clip = data.getClipData();
              // Upload files
              for (int i = 0; i < clip.getItemCount(); i++) {
                // Get uri
                uri = clip.getItemAt(i).getUri();
                // Upload
                uploadFileAt(uri);
              }
            }
          } catch (Throwable error) {
            Log.e(tag(), "Failed to upload file.", error);
            // Inform user
            Toast.makeText(getActivity(), R.string.text_file_upload_failed, Toast.LENGTH_LONG).show();
          }
          break;
        }

        default: {
          throw new IllegalStateException("Unknown request code: " + requestCode);
        }
      }
    }
  }

  /**
   * Runs once per picked file, after the screen was left.
   */
  private void uploadFileAt(Uri uri) throws FileNotFoundException {
    // Parse content data from uri
    ContentData data = UriUtils.queryContentData(getActivity(), uri);

    // Upload file
    final String name = data.name();
    final Promise<Void> result = model.uploadFile(data.stream(), data.length(), name);

    // Show progress dialog
    final DialogProgress dialog = new DialogProgress(getActivity())
        // Set file name as title
        .title(name)
        // Set message
        .message(R.string.text_file_upload_progress)
        // Lift upload on dismiss
        .callback(new DialogProgress.Callback() {
          @Override
          public void onDismissed() {
            result.lift();
          }
        })
        // Show
        .show();

    // Keep the activity for the result callbacks
    final Activity activity = getActivity();

    // Handle result
    result.thenAlways(new Promise.A() {
      // The dialog is closed on both success and failure, before either toast.
      @Override
      public void call() {
        // Close dialog
        dialog.dismiss();
      }
    }).<Void>then(new Promise.F<Void>() {
      @Override
      public void call(Void ignored) {
        // Inform user
        Toast.makeText(activity, R.string.text_file_upload_successful, Toast.LENGTH_SHORT)
            .show();
      }
    }, new Promise.R() {
      @Override
      public void call(Throwable reason) {
        // Inform user
        Log.e(tag(), "Upload failed.", reason);
        // Uses the activity captured earlier: after navigateUp this fragment may be detached, and
        // getActivity() can then return null.
        Toast.makeText(activity, R.string.text_file_upload_failed, Toast.LENGTH_SHORT)
            .show();
      }
    });
  }

  @Override
  protected ModelDriveAdd model() {
    return model;
  }

}
