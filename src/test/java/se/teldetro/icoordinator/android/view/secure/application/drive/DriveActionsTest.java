/*
 * Tests the drive's file actions as the owner: opening a file in a viewer, uploading picked files,
 * creating folders, renaming, moving, copying and deleting, along with the refusals for an empty
 * folder name, a move into the same folder and an empty upload. openDrive signs in and waits for
 * the loaded Projects root before each test. The helpers take the current screen from the
 * FragmentManager, lay out the list so rows exist, click toolbar and row-menu buttons, and wait
 * for background work with waitUntil. server() checks each result by walking the workspace tree
 * through the core session instead of through the UI.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.teldetro.icoordinator.android.StandInRule.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.view.util.widget.AirborneEditText;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

/** J19-J25: the drive's own buttons and row menu, against the stand-in, as the owner. */
@RunWith(RobolectricTestRunner.class)
public class DriveActionsTest {
    /**
     * JUnit only applies a rule that is held in a public field.
     */
    @Rule public StandInRule standIn = new StandInRule();
    private ActivityDrive drive;

    @Before
    public void openDrive() {
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        drive = Robolectric.buildActivity(ActivityDrive.class).setup().get();
        // shown waits for a loaded, non-empty Projects listing, so every test starts from the
        // populated root.
        shown("Projects");
    }

    @Test
    public void openFileDownloadsAndViewsIt() throws Exception {
        // Registers a viewer first so that an ACTION_VIEW for text/plain resolves in the package
        // manager.
        viewer();
        name("notes.txt").performClick();
        // The download runs in the background; peeking waits for the viewer start without
        // consuming the record the next line reads.
        waitUntil(() -> shadowOf(drive).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult view = shadowOf(drive).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
        assertEquals("text/plain", view.intent.getType());
        // The masked flag shows that the viewer is granted read access to the content URI.
        assertTrue((view.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver proves that the URI serves the downloaded bytes.
        try (InputStream in = drive.getContentResolver().openInputStream(view.intent.getData())) {
            assertEquals("Meeting notes: ship the drive on Friday.\n", new String(in.readAllBytes()));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openLargeFileMovesTheDialogsBar() throws Exception {
        viewer();
        // 700 times 1024 gives 716800 zero bytes, so the download has a progress bar that has to
        // move.
        byte[] large = new byte[700 * 1024];
        // Overwrites notes.txt on the server with the large array, with isForcing(true), and
        // blocks until the upload has finished.
        server("notes.txt").toRegularFile().contentUploaderFor(new ByteArrayInputStream(large), large.length)
                .isForcing(true).submit().unwrap().await();
        name("notes.txt").performClick();
        waitUntil(() -> shadowOf(drive).peekNextStartedActivityForResult() != null);
        ProgressBar bar = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.progress);
        // Both the maximum and the final progress equal the byte count, 716800 out of 716800.
        assertEquals(large.length, bar.getMax());
        assertEquals(large.length, bar.getProgress());
    }

    @Test
    public void openFileOfflineOrCancelled() throws Exception {
        viewer();
        ContextCore.instance(drive).setOffline(true);
        name("notes.txt").performClick();
        waitUntil(() -> text(R.string.text_file_download_unavailable_offline).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(drive).getNextStartedActivityForResult());

        ContextCore.instance(drive).setOffline(false);
        // Clears earlier dialogs so the wait below only sees the dialog from this attempt.
        ShadowDialog.reset();
        name("notes.txt").performClick();
        // Background tasks run one at a time: the download's own file lookup waits behind this one
        // until the dialog is cancelled.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Waits for the download dialog to appear before cancelling it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().cancel();
        // Runs the cancel callbacks on the main looper before the blocker is released, so the
        // cancellation is in place before the lookup can run.
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        // Nothing signals that no start is coming, so the test just lets one second of wall time
        // pass for any late start to appear.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(drive).getNextStartedActivityForResult());
    }

    @Test
    public void uploadFromLibraryLeavesTheAddScreenOnce() throws Exception {
        name("Documents").performClick();
        shown("Documents");
        add().findViewById(R.id.listaction_from_library).performClick();
        Intent chooser = shadowOf(drive).getNextStartedActivityForResult().intent;
        // The started intent is a chooser that wraps the actual request in EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // Two picked files, of 1000 and 307200 bytes, passed as clip items.
        ClipData clip = ClipData.newRawUri("", file("small.txt", 1000));
        clip.addItem(new ClipData.Item(file("large.bin", 300 * 1024)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // No chooser runs here, so the result is handed straight to the add screen's
        // onActivityResult.
        top().onActivityResult(0, Activity.RESULT_OK, picked);
        // Waits for two toasts; the latest one must report the upload as successful.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(text(R.string.text_file_upload_successful), ShadowToast.getTextOfLatestToast());
        // The add screen was left only once: the top is the Documents listing again, not the root
        // that a second pop would reach.
        assertEquals("Documents", shown("Documents").state().name());
        assertEquals(1000L, server("Documents", "small.txt").toRegularFile().size());
        assertEquals(300 * 1024L, server("Documents", "large.bin").toRegularFile().size());
    }

    @Test
    public void newFolderFromAddScreenAndFolderPicker() {
        name("Documents").performClick();
        shown("Documents");
        add().findViewById(R.id.listaction_new_folder).performClick();
        save("Minutes");
        waitUntil(() -> server("Documents", "Minutes") != null);

        // The move picker opens on the folder that holds the file.
        menu("manual.pdf", R.id.action_move);
        picker("Documents");
        ((ViewGroup) top().getView().findViewById(R.id.group_toolbar_start)).getChildAt(0).performClick();
        save("Drafts");
        waitUntil(() -> server("Documents", "Drafts") != null);
        // Creating a folder from the picker keeps the move picker on top.
        assertTrue(top() instanceof FragmentDriveViewSelectFolderAndMove);
    }

    @Test
    public void renameStartsWithTheNameSelected() {
        menu("notes.txt", R.id.action_rename);
        EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_name);
        assertEquals("notes.txt", field.getText().toString());
        // Only the base name is selected: 0 to 5 covers "notes" and leaves out ".txt".
        assertEquals(0, field.getSelectionStart());
        assertEquals(5, field.getSelectionEnd());
        save("minutes.txt");
        waitUntil(() -> server("minutes.txt") != null);
        // A rename leaves no entry under the old name.
        assertNull(server("notes.txt"));
    }

    @Test
    public void moveIntoAFolder() {
        menu("notes.txt", R.id.action_move);
        // The picker starts in Projects, where the file is; clicking Documents takes the picker
        // into that folder.
        picker("Projects");
        name("Documents").performClick();
        picker("Documents");
        confirm();
        waitUntil(() -> text(R.string.text_file_move_successful).equals(ShadowToast.getTextOfLatestToast()));
        // After the move, the drive is back on the workspace root listing.
        assertTrue(shown("Projects") instanceof FragmentDriveViewWorkspace);
        assertNotNull(server("Documents", "notes.txt"));
        assertNull(server("notes.txt"));
    }

    @Test
    public void copyToTheRoot() {
        name("Documents").performClick();
        shown("Documents");
        menu("manual.pdf", R.id.action_copy);
        picker("Documents");
        // Up to in the picker goes from Documents to Projects.
        top().getView().findViewById(R.id.action_up_to).performClick();
        picker("Projects");
        confirm();
        waitUntil(() -> text(R.string.text_file_copy_successful).equals(ShadowToast.getTextOfLatestToast()));
        // After the copy, the listing returns to Documents, where the copy was started.
        assertEquals("Documents", shown("Documents").state().name());
        assertNotNull(server("manual.pdf"));
        assertNotNull(server("Documents", "manual.pdf"));
    }

    @Test
    public void deleteAfterTheRedConfirmButton() {
        menu("data.xyz", R.id.action_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = (TextView) dialog.findViewById(R.id.button_confirm);
        assertEquals(text(R.string.action_delete), button.getText().toString());
        // The background is compared by the resource id its drawable was created from.
        assertEquals(R.drawable.button_small_red, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        waitUntil(() -> server("data.xyz") == null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyFolderNameMoveIntoOwnFolderAndEmptyUploadAreRefused() throws Exception {
        add().findViewById(R.id.listaction_new_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Laid out first, as on screen, so that attaching the field does not clear its error.
        shadowOf(Looper.getMainLooper()).idle();
        // Saving with no name keeps the dialog open.
        dialog.findViewById(R.id.button_save).performClick();
        assertTrue(dialog.isShowing());
        // Valid, then empty again while the error fades out: the error stays shown.
        EditText name = (EditText) dialog.findViewById(R.id.edit_name);
        // Lets the error popup show, then holds on to its content view so its fade can be watched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View error = popup(name).getContentView();
        name.setText("M");
        while (error.getAlpha() == 1f) shadowOf(Looper.getMainLooper()).runOneTask();
        // The loop above runs main-looper tasks one at a time until the fade has begun, so the
        // field is emptied in the middle of the fade-out.
        name.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow popup = popup(name);
        // 300 ms later the popup must still be showing, at full alpha, with the empty-field
        // message.
        assertTrue(popup != null && popup.isShowing() && popup.getContentView().getAlpha() == 1f);
        assertEquals(text(R.string.text_field_empty), ((TextView) popup.getContentView()).getText().toString());
        dialog.findViewById(R.id.button_dismiss).performClick();

        // Moving notes.txt into Projects, the folder it is already in, must be refused with a
        // toast and leave the file where it is.
        menu("notes.txt", R.id.action_move);
        picker("Projects");
        confirm();
        assertEquals(text(R.string.text_drive_cannot_move_here), ShadowToast.getTextOfLatestToast());
        assertNotNull(server("notes.txt"));

        top().getView().findViewById(R.id.action_close).performClick();
        waitUntil(() -> top() instanceof FragmentDriveViewWorkspace);
        // Opens the add screen so that it is the one receiving the upload result.
        add();
        // A single zero-byte file, passed as the intent's data instead of a clip.
        top().onActivityResult(0, Activity.RESULT_OK, new Intent().setData(file("empty.txt", 0)));
        waitUntil(() -> text(R.string.text_file_upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Counted on the server, the root must still hold five entries, so the empty file was not
        // added.
        assertEquals(5, rootList().entries().size());
    }

    @Test
    public void rowMenuClosesWhenItsRowShowsAnotherFile() {
        FragmentDriveView<?> root = shown("Projects");
        View row = row("Documents");
        row.findViewById(R.id.button_more).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.group_more).getVisibility());

        List<DataFile> entries = new ArrayList<>();
        for (int i = 0; i < root.adapterFiles.getCount(); i++) entries.add(root.adapterFiles.getItem(i));
        Collections.reverse(entries);
        // Reversing the adapter's items and refreshing makes the list bind its existing row views
        // to other files.
        root.adapterFiles.refresh(entries);
        layout(root.listFiles);
        // The same view now shows the first entry of the reversed list, and the menu that was open
        // on it must have closed on rebind.
        assertSame(row, row(entries.get(0).name()));
        assertEquals(View.GONE, row.findViewById(R.id.group_more).getVisibility());
        assertFalse(row.findViewById(R.id.button_more).isSelected());
    }

    // -- helpers

    private void viewer() throws Exception {
        // This component exists only as an entry in the package manager, with a filter for viewing
        // text/plain.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("text/plain");
        shadowOf(drive.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(drive.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private FragmentDriveBase<?> top() {
        // Runs pending transactions, then returns whatever fragment sits in group_fragment; the
        // cast throws if that fragment is not a FragmentDriveBase.
        drive.getFragmentManager().executePendingTransactions();
        return (FragmentDriveBase<?>) drive.getFragmentManager().findFragmentById(R.id.group_fragment);
    }

    /** Waits until the top screen is the listing of the named folder, loaded. */
    private FragmentDriveView<?> shown(String folder) {
        // The screen must be a listing, named for the folder and holding at least one entry, so a
        // screen that is still loading does not match.
        waitUntil(() -> top() instanceof FragmentDriveView && folder.equals(top().state().name())
                && ((FragmentDriveView<?>) top()).adapterFiles.getCount() > 0);
        return (FragmentDriveView<?>) top();
    }

    private void picker(String folder) {
        // Waits for a folder picker, then for its listing of the named folder to load.
        waitUntil(() -> top() instanceof FragmentDriveViewSelectFolder);
        shown(folder);
    }

    /**
     * Clicks the first start-side toolbar button, which opens the add screen from a listing, and
     * returns that screen's view once it is on top.
     */
    private View add() {
        ((ViewGroup) top().getView().findViewById(R.id.group_toolbar_start)).getChildAt(0).performClick();
        waitUntil(() -> top() instanceof FragmentDriveAdd);
        return top().getView();
    }

    private void confirm() {
        ((ViewGroup) top().getView().findViewById(R.id.group_toolbar_end)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(String name) {
        ListView list = ((FragmentDriveView<?>) top()).listFiles;
        // Lays the list out so its rows exist; contentEquals compares the label without converting
        // it, and children without a label, such as a header or footer, are skipped.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.listaction_text);
            if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private View name(String name) {
        return row(name).findViewById(R.id.listaction_text);
    }

    private void menu(String name, int action) {
        View row = row(name);
        row.findViewById(R.id.button_more).performClick();
        row.findViewById(action).performClick();
        // Idles the main looper so that whatever the action posts, such as a dialog or a new
        // screen, is in place when the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the open name dialog and saves. */
    private void save(String value) {
        // Waits for a dialog that is showing, because the name dialog may open in a posted step.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_name)).setText(value);
        dialog.findViewById(R.id.button_save).performClick();
        // A valid name must close the dialog at once.
        assertFalse(dialog.isShowing());
    }

    private static PopupWindow popup(EditText field) throws Exception {
        // The field has to be named exactly popupWindow or getDeclaredField throws; the value is
        // null if no popup has been created.
        Field popup = AirborneEditText.class.getDeclaredField("popupWindow");
        popup.setAccessible(true);
        return (PopupWindow) popup.get(field);
    }

    private static void layout(View view) {
        // 480 by 1600 pixels is tall enough for every row of these listings to get a view.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The entry at that path on the server (through the core session), or null. */
    private BaseFile server(String... path) {
        // Walks the path one name per level: the last entry matching at that level is kept, a
        // folder's listing becomes the next level, and a name missing at any level gives null; a
        // file in the middle of the path leaves the level unchanged.
        PagedList<BaseFile> list = rootList();
        BaseFile found = null;
        for (String name : path) {
            found = null;
            for (BaseFile f : list) if (f.name().equals(name)) found = f;
            if (found == null) return null;
            if (found.entityType() == EntityType.FOLDER) list = found.toFolder().files(OffsetLimit.EVERYTHING).await();
        }
        return found;
    }

    private PagedList<BaseFile> rootList() {
        // Blocks on the active workspace and then on its root listing, fetched with
        // OffsetLimit.EVERYTHING.
        return ContextApp.instance(drive).activeWorkspace().await().folders().root().files(OffsetLimit.EVERYTHING).await();
    }

    private Uri file(String name, int size) throws Exception {
        // Writes size bytes that cycle through a to z into the cache directory and returns a file
        // URI; size 28 gives a through z followed by "ab", and size 0 gives an empty file.
        File file = new File(drive.getCacheDir(), name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) ('a' + i % 26);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }
}
