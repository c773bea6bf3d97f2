package se.teldetro.icoordinator.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.teldetro.icoordinator.android.R;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.view.security.ActivityWelcome;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void notSignedInRoutesToWelcome() {
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.onEnterAnimationComplete();
        StandInRule.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        StandInRule.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());
    }
}
