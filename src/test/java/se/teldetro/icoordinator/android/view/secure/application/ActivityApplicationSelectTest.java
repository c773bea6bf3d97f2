/*
 * Follows the drive's switch-application menu item to ActivityApplicationSelect and back again.
 * The intent the drive starts is captured and used to build the selection screen. Choosing the
 * default entry there must start ActivityDrive and finish the selection screen.
 */
package se.teldetro.icoordinator.android.view.secure.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.view.secure.application.drive.ActivityDrive;

@RunWith(RobolectricTestRunner.class)
public class ActivityApplicationSelectTest {
    /**
     * JUnit only applies a rule that is held in a public field.
     */
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void switchApplicationMenuLeadsBackToTheDrive() {
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        Activity drive = Robolectric.buildActivity(ActivityDrive.class).setup().get();
        assertTrue(shadowOf(drive).clickMenuItem(R.id.action_select_application));
        Intent select = shadowOf(drive).getNextStartedActivity();
        assertEquals(ActivityApplicationSelect.class.getName(), select.getComponent().getClassName());

        // Built from the captured intent, so it receives whatever extras the drive put on it.
        Activity applications = Robolectric.buildActivity(ActivityApplicationSelect.class, select).setup().get();
        applications.findViewById(R.id.listaction_default).performClick();
        // The restart is read from the selection screen's own shadow, since that screen is the one
        // that starts the drive.
        assertEquals(ActivityDrive.class.getName(),
                shadowOf(applications).getNextStartedActivity().getComponent().getClassName());
        assertTrue(applications.isFinishing());
    }
}
