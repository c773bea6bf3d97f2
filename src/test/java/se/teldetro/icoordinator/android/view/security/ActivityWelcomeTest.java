/*
 * Checks that each welcome action starts the right target: sign-up a VIEW intent on the sign-up
 * URL, login ActivityLogin, and About ActivityAbout.
 */
package se.teldetro.icoordinator.android.view.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.view.util.context.ActivityAbout;

@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomeTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void signUpLogInAndAbout() {
        Activity welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        welcome.findViewById(R.id.button_sign_up).performClick();
        // Each getNextStartedActivity call removes the intent it returns, so the three checks read
        // the starts in click order.
        Intent signUp = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals(welcome.getString(R.string.app_url_signup), signUp.getDataString());

        welcome.findViewById(R.id.button_login).performClick();
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        click(welcome, R.string.action_about_app);
        assertEquals(ActivityAbout.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks the view showing the given text (buttons without an id). */
    static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views whose text matches the string and clicks the first
        // match; found.get(0) throws IndexOutOfBoundsException when nothing matches.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
