/*
 * Boots the app the way a launcher would: it asks the package manager for the launch intent,
 * builds whatever activity that intent names, confirms its first-start notice dialog and follows
 * the next started intent to ActivityWelcome. The print walk writes each screen's visible texts to
 * standard output. The welcome screen's decor view is then drawn into a bitmap and saved as a PNG,
 * which relies on the native graphics mode declared on the class.
 */
package se.teldetro.icoordinator.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.view.security.ActivityWelcome;

/**
 * The start: the stand-in server, then the manifest's launcher activity as Android resolves it.
 * Prints what the first screens show and saves a screenshot to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * JUnit only applies a rule that is held in a public field.
     */
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void notSignedInStartsAtWelcome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest instead of naming a class, so the test
        // follows whichever activity is declared as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName with asSubclass turns the resolved name into a Class of Activity; setup()
        // takes the activity through create, start and resume.
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The callback is invoked directly, and the next line reads the latest dialog, so the
        // first-start notice has to be showing by the time this returns.
        main.onEnterAnimationComplete();
        Dialog notice = ShadowDialog.getLatestDialog();
        System.out.println("== " + main.getClass().getSimpleName() + ", first-start notice:");
        print(notice.getWindow().getDecorView());
        // Confirming the notice is what leads to the next screen, which may start asynchronously;
        // peekNextStartedActivity only looks, so the intent is still there to be consumed on the
        // next line.
        notice.findViewById(R.id.button_confirm).performClick();
        StandInRule.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWelcome.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent so that the welcome screen receives whatever extras the
        // launcher activity put on it.
        Activity welcome = Robolectric.buildActivity(ActivityWelcome.class, next).setup().get();
        View screen = welcome.getWindow().getDecorView();
        System.out.println("== " + welcome.getClass().getSimpleName() + " (" + welcome.getTitle() + "):");
        print(screen);

        // The size comes from the laid-out decor view, so this relies on setup() having measured
        // the window; createBitmap throws on a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and prints the non-empty text of each TextView in child order; a
     * view that is not VISIBLE skips its whole subtree, since nothing under it is shown.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
