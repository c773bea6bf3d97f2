/*
 * Tests the drive listing screen as the owner. Each test opens ActivityDrive and reads the
 * fragment on top of its stack. Rows are inspected by forcing a layout of the ListView so that its
 * row views exist. The helpers build on each other: rows() lays out the list and collects the item
 * views between header and footer, names() and row() read their labels, and openRow() clicks one.
 * StandInState calls change the server's data before or between steps, and StandInRule.waitUntil
 * polls until the asynchronous loads show the expected state.
 */
package se.teldetro.icoordinator.android.view.secure.application.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.view.security.ActivityLogin;
import se.teldetro.icoordinator.stub.StandInState;

@RunWith(RobolectricTestRunner.class)
public class ActivityDriveTest {
    /**
     * JUnit only applies a rule that is held in a public field.
     */
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Set by open(), which each test calls before using any helper that reads it.
     */
    private ActivityDrive drive;

    /**
     * Signs in before building the activity so it starts with a session, then waits for at least
     * one row, which means the root listing has arrived; calling it a second time replaces drive
     * with a new activity.
     */
    private void open() {
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        drive = Robolectric.buildActivity(ActivityDrive.class).setup().get();
        StandInRule.waitUntil(() -> !names().isEmpty());
    }

    private FragmentDriveBase top() {
        // Pending fragment transactions are run first so that peek() sees a fragment that was just
        // pushed, and not the screen below it.
        drive.getFragmentManager().executePendingTransactions();
        // An empty stack gives null, which rows() treats as having no rows and find() does not
        // handle.
        return drive.stack.isPresent() ? drive.stack.get().peek() : null;
    }

    /**
     * Searches only the top fragment's view, so a view with the same id on a screen lower in the
     * stack is never returned.
     */
    private View find(int id) {
        return top().getView().findViewById(id);
    }

    /** The list's rows as laid out, between the header (up) and the footer (smart folders). */
    private List<View> rows() {
        List<View> rows = new ArrayList<>();
        ListView list = top() == null ? null : (ListView) find(R.id.list_files);
        if (list == null || list.getVisibility() != View.VISIBLE) return rows;
        // A ListView only creates row views when it is laid out, so it is measured and laid out at
        // 480 by 4000 pixels; the tall height keeps every row of these short listings inside the
        // bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // getChildCount covers only the laid-out views, with headers first and footers last; with
        // one header, four files and one footer it is six, and indices one to four are collected.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) names.add(text(row, R.id.listaction_text));
        return names;
    }

    private View row(String name) {
        // Returns the first row whose label matches exactly; a later row with the same name is
        // never reached.
        for (View row : rows()) if (text(row, R.id.listaction_text).equals(name)) return row;
        throw new AssertionError("no row " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        TextView name = (TextView) row.findViewById(R.id.listaction_text);
        // Takes the start drawable (index 0 of the relative compound drawables) and asks its
        // shadow for the resource id it was created from, so it can be compared with R.drawable
        // values.
        return shadowOf(name.getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    private void openRow(String name) {
        // The click goes to the label view, and opening the entry finishes asynchronously, so
        // callers wait afterwards.
        row(name).findViewById(R.id.listaction_text).performClick();
    }

    @Test
    public void workspaceRootListsFoldersFirstWithIconsAndFooter() {
        open();
        assertEquals("Projects", drive.getActionBar().getTitle());
        // Folders come before files, and within each group the names run in alphabetical order.
        assertEquals(Arrays.asList("Documents", "Pictures", "data.xyz", "notes.txt"), names());
        assertEquals(R.drawable.icon_drive_folder_regular, icon(row("Documents")));
        assertEquals(R.drawable.icon_drive_file_other, icon(row("data.xyz")));
        assertEquals(R.drawable.icon_drive_file_txt, icon(row("notes.txt")));
        // At the workspace root every row, folders included, shows the more button; smart folder
        // rows hide it.
        for (View row : rows()) assertEquals(View.VISIBLE, row.findViewById(R.id.button_more).getVisibility());
        // The root hides the location line, while inside a folder it holds the folder's name.
        assertEquals(View.GONE, find(R.id.text_location).getVisibility());
        assertEquals("Smart folders", text(top().getView(), R.id.action_smart_folders));
    }

    @Test
    public void folderOpensAndGoesUpByHeaderAndBack() {
        open();
        openRow("Documents");
        // Waits for both the fragment type and a known child name, because the fragment can be
        // pushed before its listing arrives.
        StandInRule.waitUntil(() -> top() instanceof FragmentDriveViewFolder && names().contains("manual.pdf"));
        assertEquals(Arrays.asList("Reports", "manual.pdf"), names());
        assertEquals("Documents", text(top().getView(), R.id.text_location));
        assertEquals("Up to Projects", text(top().getView(), R.id.action_up_to));

        openRow("Reports");
        StandInRule.waitUntil(() -> names().contains("plan.docx"));
        assertEquals("Reports", text(top().getView(), R.id.text_location));
        assertEquals("Up to Documents", text(top().getView(), R.id.action_up_to));
        // Going up from Reports has to land in Documents, checked by its known file and its
        // location line.
        find(R.id.action_up_to).performClick();
        StandInRule.waitUntil(() -> names().contains("manual.pdf"));
        assertEquals("Documents", text(top().getView(), R.id.text_location));

        // What Activity.onBackPressed does with a back stack (Robolectric's shadow only finishes).
        drive.getFragmentManager().popBackStackImmediate();
        StandInRule.waitUntil(() -> names().contains("notes.txt"));
        // Popping once from Documents returns to the workspace fragment, not to another folder
        // fragment.
        assertTrue(top() instanceof FragmentDriveViewWorkspace);
    }

    @Test
    public void smartFolderRootListsSmartFoldersAndTheirFiles() {
        open();
        find(R.id.action_smart_folders).performClick();
        StandInRule.waitUntil(() -> top() instanceof FragmentDriveViewSmartFolderRoot && !names().isEmpty());
        assertEquals(Arrays.asList("Approved"), names());
        // Smart folder rows hide the more button, and the toolbar group is hidden on this screen.
        assertEquals(View.GONE, row("Approved").findViewById(R.id.button_more).getVisibility());
        assertEquals(View.GONE, find(R.id.group_toolbar).getVisibility());
        assertEquals("Smart folders", text(top().getView(), R.id.text_location));

        openRow("Approved");
        StandInRule.waitUntil(() -> top() instanceof FragmentDriveViewSmartFolder && !names().isEmpty());
        assertEquals(Arrays.asList("manual.pdf", "notes.txt"), names());
        assertEquals("Approved", text(top().getView(), R.id.text_location));
    }

    @Test
    public void fileInfoShowsDatesSizePermissionsAndLabels() {
        // Granting read and edit on notes.txt to NEWBIE before the drive opens gives the info
        // screen one permission entry to list.
        StandInState.grant(standIn.server, StandInRule.NEWBIE, "notes.txt", "read", "edit");
        open();
        // The more button must be clicked first to reveal the row's action group that holds
        // action_info.
        row("notes.txt").findViewById(R.id.button_more).performClick();
        row("notes.txt").findViewById(R.id.action_info).performClick();
        // Exactly one child in group_progress is the sign that the fetched details were inflated
        // into it.
        StandInRule.waitUntil(() -> top() instanceof FragmentDriveFileInfo
                && ((ViewGroup) find(R.id.group_progress)).getChildCount() == 1);
        View info = top().getView();
        assertEquals("notes.txt", text(info, R.id.text_subtitle));
        // Only a four-digit year is checked, since the date format depends on locale and clock.
        assertTrue(text(info, R.id.text_info_created).matches(".*\\d{4}.*"));
        assertTrue(text(info, R.id.text_info_modified).matches(".*\\d{4}.*"));
        // 41 is the byte length of notes.txt's single line of content, the same text
        // DriveActionsTest reads back.
        assertEquals("41 B", text(info, R.id.text_info_size));
        assertEquals("Nina Newbie", text(info, R.id.text_permission_name));
        // The actions are listed as Edit then Read, not in the order in which they were granted.
        assertEquals(Arrays.asList("Edit", "Read"), texts(info.findViewById(R.id.group_permission_actions)));
        assertEquals(Arrays.asList("approved"), texts(info.findViewById(R.id.group_info_meta_fields_values)));
        // Detached and attached again, the shown details stay shown.
        ViewGroup group = (ViewGroup) find(R.id.group_progress);
        ViewGroup parent = (ViewGroup) group.getParent();
        parent.removeView(group);
        parent.addView(group);
        assertEquals(1, group.getChildCount());
        assertEquals(View.VISIBLE, group.getChildAt(0).getVisibility());

        find(R.id.action_close).performClick();
        StandInRule.waitUntil(() -> names().contains("Documents"));
        row("Documents").findViewById(R.id.button_more).performClick();
        row("Documents").findViewById(R.id.action_info).performClick();
        StandInRule.waitUntil(() -> top() instanceof FragmentDriveFileInfo
                && ((ViewGroup) find(R.id.group_progress)).getChildCount() == 1);
        info = top().getView();
        // Folders have no size, so that row is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.row_info_size).getVisibility());
        // A folder with no grants shows a single placeholder line, both for permissions and for
        // labels.
        assertEquals(Arrays.asList("No permissions"), texts(info.findViewById(R.id.group_info_permissions)));
        assertEquals(Arrays.asList("No labels"), texts(info.findViewById(R.id.group_info_meta_fields_values)));
    }

    /** Closing file info before its fetch settles: a folder's details still fill in, a failure still toasts. */
    @Test
    public void fileInfoLeftBeforeItsFetchSettles() {
        open();
        // The info screen is closed at once, so the fragment returned here is off the stack; its
        // groupProgress is read directly because find() only reaches the top fragment.
        FragmentDriveFileInfo folder = infoLeftAt("Documents");
        StandInRule.waitUntil(() -> folder.groupProgress.getChildCount() == 1);
        assertEquals(View.GONE, folder.groupProgress.findViewById(R.id.row_info_size).getVisibility());

        // Waits for the workspace listing to be back before changing the server.
        StandInRule.waitUntil(() -> names().contains("notes.txt"));
        // After moveAway the info fetch for notes.txt fails, and that failure must still show a
        // toast although its screen has already been closed.
        StandInState.moveAway(standIn.server, "notes.txt", StandInRule.NEWBIE);
        infoLeftAt("notes.txt");
        StandInRule.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(drive.getString(R.string.text_drive_could_not_get_information), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a row's info screen and closes it before its fetch can settle, checks that the
     * workspace root is back on top, and returns the now detached info fragment so the caller can
     * watch it.
     */
    private FragmentDriveFileInfo infoLeftAt(String name) {
        row(name).findViewById(R.id.button_more).performClick();
        row(name).findViewById(R.id.action_info).performClick();
        FragmentDriveFileInfo info = (FragmentDriveFileInfo) top();
        find(R.id.action_close).performClick();
        assertTrue(top() instanceof FragmentDriveViewWorkspace);
        return info;
    }

    /**
     * Collects the text of each direct child in order; every child must be a TextView, or the cast
     * throws.
     */
    private static List<String> texts(View group) {
        List<String> texts = new ArrayList<>();
        ViewGroup g = (ViewGroup) group;
        for (int i = 0; i < g.getChildCount(); i++) texts.add(((TextView) g.getChildAt(i)).getText().toString());
        return texts;
    }

    @Test
    public void forbiddenFolderShowsMessageAndGoesUp() {
        open();
        // Documents is moved away after the listing has loaded, so its row is still shown when it
        // is clicked.
        StandInState.moveAway(standIn.server, "Documents", StandInRule.NEWBIE);
        openRow("Documents");
        // Waits for the toast, the workspace fragment and a refreshed listing together; the
        // refreshed listing no longer contains Documents.
        StandInRule.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && top() instanceof FragmentDriveViewWorkspace
                && names().contains("notes.txt"));
        assertEquals(drive.getString(R.string.text_drive_listing_forbidden), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Pictures", "data.xyz", "notes.txt"), names());
    }

    @Test
    public void lostSessionOrNetworkLogsOut() {
        open();
        // With the sessions revoked, the next request fails authentication.
        StandInState.revokeSessions(standIn.server);
        openRow("Documents");
        assertLoggedOutWith(R.string.text_authentication_failed);

        // Signs in again with a fresh activity, since the first one has finished.
        open();
        // A stopped server turns the next request into a network failure.
        standIn.server.stop();
        openRow("Pictures");
        assertLoggedOutWith(R.string.text_network_failed);
    }

    private void assertLoggedOutWith(int message) {
        // Waits for the activity to finish, then checks the toast's message and that login was
        // started.
        StandInRule.waitUntil(() -> drive.isFinishing());
        assertEquals(drive.getString(message), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(drive).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
    }
}
