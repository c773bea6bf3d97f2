/*
 * Checks the About screen: its EULA and support entries start ActivityEula and a VIEW intent on
 * the support URL. A second test follows the chain Welcome, About, EULA, building each screen from
 * the intent its parent actually started. It then checks the EULA text and that each close goes up
 * one level.
 */
package se.teldetro.icoordinator.android.view.util.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.view.security.ActivityWelcome;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void aboutOpensEulaAndSupport() {
        Activity about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        click(about, R.string.action_eula);
        assertEquals(ActivityEula.class.getName(), next(about));
        // The EULA intent was already removed by next above, so this reads the support start.
        click(about, R.string.action_support);
        Intent support = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(about.getString(R.string.app_url_support), support.getDataString());
    }

    /** Welcome → About → EULA: the EULA shows res/raw/eula, closing goes back one step each time. */
    @Test
    public void closeReturnsToParentAlongTheChain() throws Exception {
        Activity welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        click(welcome, R.string.action_about_app);
        Activity about = Robolectric.buildActivity(ActivityAbout.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        click(about, R.string.action_eula);
        Activity eula = Robolectric.buildActivity(ActivityEula.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        // The file is read relative to the working directory, so this check holds only when tests
        // run from the module root.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/res/raw/eula.txt")), StandardCharsets.UTF_8),
                ((TextView) eula.findViewById(R.id.text_eula)).getText().toString());

        close(eula, about);
        close(about, welcome);
    }

    /** Close goes up to the existing parent in this task: nothing is started, no task is cleared. */
    private static void close(Activity child, Activity parent) {
        // Closes through the options menu item, the way a user would.
        shadowOf(child).clickMenuItem(R.id.action_close);
        assertTrue(child.isFinishing());
        assertNull(shadowOf(child).getNextStartedActivity());
        // The parent intent names the screen the child came from, so going up lands on it.
        assertEquals(parent.getComponentName(), child.getParentActivityIntent().getComponent());
        // The parent staying alive shows that close returned to the existing instance rather than
        // replacing it.
        assertFalse(parent.isFinishing());
    }

    /**
     * Removes the intent it reads, like ActivityWelcomeTest's helper, so consecutive calls see
     * consecutive starts.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Same text search as ActivityWelcomeTest.click: the first match is clicked, and no match
        // throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
