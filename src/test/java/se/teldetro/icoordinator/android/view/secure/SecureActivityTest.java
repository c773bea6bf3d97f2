/*
 * Brings two secure screens to the logged-out state and checks that both end the same way through
 * assertLoggedOut. ActivityPortalSelect logs out through its menu item. ActivityPortalCreate is
 * then built after that logout, so it starts with no session at all. Because the second case
 * depends on the first, the order of the steps inside the test matters.
 */
package se.teldetro.icoordinator.android.view.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.view.secure.interchange.ActivityPortalCreate;
import se.teldetro.icoordinator.android.view.secure.interchange.ActivityPortalSelect;
import se.teldetro.icoordinator.android.view.security.ActivityLogin;
import se.teldetro.icoordinator.android.view.security.ActivityWelcome;

@RunWith(RobolectricTestRunner.class)
public class SecureActivityTest {
    /**
     * JUnit only applies a rule that is held in a public field.
     */
    @Rule public StandInRule standIn = new StandInRule();

    /** Login is started on top of welcome, and the activity closes itself. */
    static void assertLoggedOut(Activity activity) throws Exception {
        // The session is read through ContextCore.instance for the application, not through the
        // activity, so this checks the state left behind after logout.
        assertFalse(ContextCore.instance(RuntimeEnvironment.getApplication()).session().isAuthenticated());
        // Each getNextStartedActivity call consumes one recorded intent, so these two assertions
        // have to run in this order: login first, then welcome.
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ActivityWelcome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutMenuAndResumeWithoutSessionEndInLogin() throws Exception {
        // Signs in before the activity is built, so the portal screen opens with a session.
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        Activity select = Robolectric.buildActivity(ActivityPortalSelect.class).setup().get();
        // Waits until exactly one portal has loaded, so the logout happens on a fully loaded
        // screen.
        StandInRule.waitUntil(() -> ((ListView) select.findViewById(R.id.portal_list)).getCount() == 1);
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(select).clickMenuItem(R.id.action_logout));
        assertLoggedOut(select);

        // No sign-in happens after the logout, so this activity is created without a session.
        Activity create = Robolectric.buildActivity(ActivityPortalCreate.class).setup().get();
        // The authentication failure is reported in a dialog, and its message view must hold
        // exactly the string resource.
        assertEquals(create.getString(R.string.text_authentication_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // The activity only winds down after OK is pressed, and it may do so asynchronously, hence
        // the wait before the checks.
        StandInRule.waitUntil(() -> create.isFinishing());
        assertLoggedOut(create);
    }
}
