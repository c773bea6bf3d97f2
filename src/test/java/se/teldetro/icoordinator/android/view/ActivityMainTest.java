/*
 * Robolectric tests of where ActivityMain sends the user at start-up, against the server the rule
 * starts. Each test builds the activity and calls onEnterAnimationComplete by hand, which makes
 * the first-start notice appear. It then presses a notice button and reads the next activity the
 * main screen started, waiting on the main looper because routing finishes asynchronously.
 */
package se.teldetro.icoordinator.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.view.secure.application.drive.ActivityDrive;
import se.teldetro.icoordinator.android.view.secure.interchange.ActivityPortalCreate;
import se.teldetro.icoordinator.android.view.security.ActivityWelcome;
import se.teldetro.icoordinator.android.view.util.context.ActivityEula;

/** Start-up routing (not signed in → welcome: AppStart) and the first-start notice. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * A new rule instance per test gives each test a fresh server and cleared singletons.
     */
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void ownerWithOneWorkspaceRoutesToDrive() {
        // Signing in before route() builds the activity, so routing sees a stored session.
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        assertEquals(ActivityDrive.class.getName(), route());
    }

    @Test
    public void userWithoutPortalRoutesToCreatePortal() {
        StandInRule.signIn(StandInRule.NEWBIE, StandInRule.NEWBIE_PASSWORD);
        assertEquals(ActivityPortalCreate.class.getName(), route());
    }

    @Test
    public void firstStartNoticeReadsAgreementAndShowsOnce() {
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The notice is only checked after this call, which the test makes itself.
        main.onEnterAnimationComplete();
        Dialog notice = ShadowDialog.getLatestDialog();
        // Dismissing opens the agreement; the null check below shows it starts nothing else.
        notice.findViewById(R.id.button_dismiss).performClick();
        Intent eula = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEula.class.getName(), eula.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A second start in the same test: the latest dialog staying the same instance shows that
        // no new notice appeared.
        Activity again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        again.onEnterAnimationComplete();
        StandInRule.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertSame(notice, ShadowDialog.getLatestDialog());
        // With no sign-in in this test, routing lands on the welcome screen.
        assertEquals(ActivityWelcome.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts ActivityMain, confirms the first-start notice and answers the class routed to. */
    private static String route() {
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.onEnterAnimationComplete();
        // Confirm, unlike dismiss in the test above, lets routing go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        // peek leaves the intent queued, so the get below returns that same intent.
        StandInRule.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }
}
