/*
 * Drives the portal and workspace screens under Robolectric and checks where each tap or submit
 * leads: which activity starts next, which portal or workspace becomes active, which permissions a
 * new portal or workspace grants, and which field error appears. Each test signs in through the
 * rule first, then builds its activity with setup(). Loading, starting and error display finish
 * after the click returns, so the helpers poll with StandInRule.waitUntil rather than asserting at
 * once.
 */
package se.teldetro.icoordinator.android.view.secure.interchange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.EnumSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.util.data.DataWorkspace;
import se.teldetro.icoordinator.android.view.secure.application.drive.ActivityDrive;
import se.teldetro.icoordinator.core.Session;
import se.teldetro.icoordinator.core.collection.PermissionAction;
import se.teldetro.icoordinator.core.collection.Portal;

@RunWith(RobolectricTestRunner.class)
public class InterchangeTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Every helper uses this to reach the signed-in session through ContextCore and the active
     * portal or workspace through ContextApp.
     */
    final Context context = RuntimeEnvironment.getApplication();

    Session session() {
        return ContextCore.instance(context).session();
    }

    /**
     * Linear search by exact, case-sensitive name. A missing portal throws AssertionError here
     * rather than returning null, so the test fails at the lookup and not later with a
     * NullPointerException.
     */
    Portal portal(String name) {
        for (Portal portal : session().portals().get().await()) {
            if (portal.name().equals(name)) {
                return portal;
            }
        }
        throw new AssertionError("no portal " + name);
    }

    /** Runs the looper until the activity starts others; returns the top one's class name. */
    static String next(Activity activity) {
        // The wait only peeks so the intent stays queued; getNextStartedActivity then removes it,
        // so repeated calls return started activities in the order they were started.
        StandInRule.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void tap(ListView list, int count, int position) {
        // Waiting for exactly count items means the click lands on loaded data; position is an
        // adapter index.
        StandInRule.waitUntil(() -> list.getCount() == count);
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void selectPortalStoresItAndOpensWorkspaceSelectOrCreate() {
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        // The owner's list now holds two portals, Teldetro and Empty, which is the count tap waits
        // for.
        session().portals().creator().name("Empty").submit().await();
        ActivityPortalSelect activity = Robolectric.buildActivity(ActivityPortalSelect.class).setup().get();
        ListView list = activity.findViewById(R.id.portal_list);

        // The test expects position 1 to be Empty and 0 to be Teldetro: a portal without
        // workspaces routes to creation, one with workspaces routes to selection, and each tap
        // also makes its portal active.
        tap(list, 2, 1);
        assertEquals(ActivityWorkspaceCreate.class.getName(), next(activity));
        assertEquals("Empty", ContextApp.instance(context).activePortal().await().name());
        tap(list, 2, 0);
        assertEquals(ActivityWorkspaceSelect.class.getName(), next(activity));
        assertEquals("Teldetro", ContextApp.instance(context).activePortal().await().name());
    }

    @Test
    public void createPortalGrantsAllAndOpensWorkspaceCreate() {
        StandInRule.signIn(StandInRule.NEWBIE, StandInRule.NEWBIE_PASSWORD);
        ActivityPortalCreate activity = Robolectric.buildActivity(ActivityPortalCreate.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_portal_name)).setText(" Acme ");
        // The name was typed with surrounding spaces, so the lookup of exactly Acme below passes
        // only if the screen trims it.
        activity.findViewById(R.id.button_create_portal).performClick();

        assertEquals(ActivityWorkspaceCreate.class.getName(), next(activity));
        // The first permission entry of the new portal must carry all three actions; EnumSet
        // equality compares contents, so order does not matter.
        assertEquals(EnumSet.of(PermissionAction.ACCESS, PermissionAction.ADMIN, PermissionAction.GRANT_ACCESS),
                portal("Acme").permissions().get().await().entries().get(0).actions());
    }

    @Test
    public void selectWorkspaceShowsPortalAndOpensDriveOnTapped() {
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        // With Archive added, Teldetro holds two workspaces, matching the wait for two items
        // below.
        portal("Teldetro").workspaces().creator().name("Archive").submit().await();
        ActivityWorkspaceSelect activity = Robolectric.buildActivity(ActivityWorkspaceSelect.class).setup().get();
        ListView list = activity.findViewById(R.id.workspace_list);

        StandInRule.waitUntil(() -> list.getCount() == 2);
        assertEquals("Teldetro", activity.getActionBar().getTitle().toString());
        // Item order is not fixed, so the index is chosen from the item at 0: if it is Archive the
        // tap goes to 0, otherwise to 1.
        int archive = "Archive".equals(((DataWorkspace) list.getItemAtPosition(0)).name()) ? 0 : 1;
        tap(list, 2, archive);
        assertEquals(ActivityDrive.class.getName(), next(activity));
        assertEquals("Archive", ContextApp.instance(context).activeWorkspace().await().name());
    }

    @Test
    public void createWorkspaceGrantsAllAndOpensDrive() {
        StandInRule.signIn(StandInRule.NEWBIE, StandInRule.NEWBIE_PASSWORD);
        // Gives the new user a portal named Acme before the workspace screen opens.
        session().portals().creator().name("Acme").submit().await();
        ActivityWorkspaceCreate activity = Robolectric.buildActivity(ActivityWorkspaceCreate.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_workspace_name)).setText("Plans");
        activity.findViewById(R.id.button_create_workspace).performClick();

        assertEquals(ActivityDrive.class.getName(), next(activity));
        assertEquals("Plans", ContextApp.instance(context).activeWorkspace().await().name());
        // The permissions are read through the now active workspace, so this also checks that
        // creation made Plans active.
        assertEquals(EnumSet.of(PermissionAction.ACCESS, PermissionAction.ADMIN, PermissionAction.GRANT_ACCESS),
                ContextApp.instance(context).activeWorkspace().await().permissions().get().await()
                        .entries().get(0).actions());
    }

    @Test
    public void emptyOrTakenNamesShowFieldErrors() {
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        Activity portal = Robolectric.buildActivity(ActivityPortalCreate.class).setup().get();
        // An empty name fails before any duplicate check.
        assertFieldError(portal, R.id.edit_portal_name, R.id.button_create_portal, "",
                R.string.text_form_portal_name_missing);
        // Lower-case teldetro is expected to count as taken, so the existence check ignores case.
        assertFieldError(portal, R.id.edit_portal_name, R.id.button_create_portal, "teldetro",
                R.string.text_form_portal_name_exists);
        Activity workspace = Robolectric.buildActivity(ActivityWorkspaceCreate.class).setup().get();
        // A single space is expected to count as missing, so the name is trimmed before the empty
        // check.
        assertFieldError(workspace, R.id.edit_workspace_name, R.id.button_create_workspace, " ",
                R.string.text_form_workspace_name_missing);
        assertFieldError(workspace, R.id.edit_workspace_name, R.id.button_create_workspace, "Projects",
                R.string.text_form_workspace_name_exists);
        // None of the four rejected submits may have started another screen.
        assertEquals(null, shadowOf(portal).peekNextStartedActivity());
        assertEquals(null, shadowOf(workspace).peekNextStartedActivity());
    }

    /** The field shows its error in a popup of its own below it. */
    static void assertFieldError(Activity activity, int field, int button, String name, int error) {
        ((EditText) activity.findViewById(field)).setText(name);
        activity.findViewById(button).performClick();
        String expected = activity.getString(error);
        // The condition needs the latest popup in the whole application to show the expected text.
        // A popup left over from an earlier call with a different message does not end the wait.
        StandInRule.waitUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The popup's content view must be the TextView itself; any other layout throws
            // ClassCastException inside the wait.
            return popup != null && expected.equals(((TextView) popup.getContentView()).getText().toString());
        });
    }

    @Test
    public void workspaceScreensKeepTheirTitleAsSubtitleOnUpdate() {
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        ActivityWorkspaceSelect select = Robolectric.buildActivity(ActivityWorkspaceSelect.class).setup().get();
        ActivityWorkspaceCreate create = Robolectric.buildActivity(ActivityWorkspaceCreate.class).setup().get();
        // Both screens fill their action bar title after setup, so the wait covers both before
        // update is called.
        StandInRule.waitUntil(() -> "Teldetro".equals(String.valueOf(select.getActionBar().getTitle()))
                && "Teldetro".equals(String.valueOf(create.getActionBar().getTitle())));
        // A second update after the first load; the checks below make sure it does not replace the
        // portal title.
        select.update();
        create.update();
        // The select list reloading its single workspace shows that the refresh started by update
        // has finished.
        StandInRule.waitUntil(() -> ((ListView) select.findViewById(R.id.workspace_list)).getCount() == 1);
        for (Activity activity : new Activity[] {select, create}) {
            assertEquals("Teldetro", activity.getActionBar().getTitle().toString());
            // Each screen's own title goes to the action bar subtitle, while the title stays the
            // portal name.
            assertEquals(activity.getTitle().toString(), activity.getActionBar().getSubtitle().toString());
        }
    }
}
