/*
 * Checks the login screen under Robolectric. A correct sign-in starts ActivityMain, and each bad
 * input gives its field error or dialog. A stopped server gives a network toast, and a dialog left
 * by a destroyed screen does not block the next one. ActivityPasswordResetTest reuses submit and
 * error, so submit copes with a screen that has no password field and picks the button by activity
 * type.
 */
package se.teldetro.icoordinator.android.view.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.view.ActivityMain;
import se.teldetro.icoordinator.android.view.util.widget.AirborneEditText;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void loginRoutesOn() {
        Activity login = submit(Robolectric.buildActivity(ActivityLogin.class).setup().get(),
                StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        StandInRule.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ActivityMain.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginErrors() throws Exception {
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        EditText email = login.findViewById(R.id.edit_email);
        EditText password = login.findViewById(R.id.edit_password);
        // Errors are checked one at a time, each with the other field valid so only one error can
        // apply: missing e-mail, malformed e-mail, missing password.
        submit(login, "", "secret");
        assertEquals(login.getString(R.string.text_form_email_missing), error(email));
        submit(login, "owner", "secret");
        assertEquals(login.getString(R.string.text_form_email_invalid), error(email));
        submit(login, StandInRule.OWNER, "");
        assertEquals(login.getString(R.string.text_form_password_missing), error(password));

        // A well-formed but wrong password passes the field checks, so the failure arrives as a
        // dialog rather than a field popup.
        submit(login, StandInRule.OWNER, "wrong-pass");
        StandInRule.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.text_form_bad_email_password),
                ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        // Closes the dialog so it cannot be taken for the feedback of the next submit.
        dialog.findViewById(R.id.button_ok).performClick();

        // Stopping the rule's server makes the next request fail, which the screen reports as a
        // toast rather than a dialog.
        standIn.server.stop();
        submit(login, StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        StandInRule.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.text_network_failed), ShadowToast.getTextOfLatestToast());
    }

    /** A bad-password dialog left open when its screen is destroyed, as on rotation, lets the next one show. */
    @Test
    public void dialogLeftByADestroyedScreenLetsTheNextShow() {
        ActivityController<ActivityLogin> first = Robolectric.buildActivity(ActivityLogin.class).setup();
        submit(first.get(), StandInRule.OWNER, "wrong-pass");
        StandInRule.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog left = ShadowDialog.getLatestDialog();
        // The first screen is destroyed while its dialog is still open.
        first.pause().stop().destroy();
        // What the system does with the windows of a destroyed activity (Robolectric's destroy leaves them).
        WindowManagerGlobal.getInstance().closeAll(first.get().getActivityToken(), ActivityLogin.class.getName(), "Activity");

        submit(Robolectric.buildActivity(ActivityLogin.class).setup().get(), StandInRule.OWNER, "wrong-pass");
        // Compared by identity, so only a new dialog ends the wait and the one left behind never
        // does.
        StandInRule.waitUntil(() -> ShadowDialog.getLatestDialog() != left);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    static Activity submit(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        // Null on the reset screen, which has no password field; then the password argument, even
        // null, is ignored.
        EditText passwordField = activity.findViewById(R.id.edit_password);
        if (passwordField != null) {
            passwordField.setText(password);
        }
        // Any activity other than ActivityLogin is treated as the reset screen and gets the reset
        // button.
        activity.findViewById(activity instanceof ActivityLogin ? R.id.button_login : R.id.button_reset_password)
                .performClick();
        StandInRule.waitUntil(() -> true);
        return activity;
    }

    /** The message of the field's error popup (AirborneEditText shows errors in its own popup). */
    static String error(EditText field) throws Exception {
        // Throws NoSuchFieldException if AirborneEditText has no such field, and the get throws
        // IllegalArgumentException if the field passed in is not an AirborneEditText.
        Field popup = AirborneEditText.class.getDeclaredField("popupWindow");
        popup.setAccessible(true);
        PopupWindow window = (PopupWindow) popup.get(field);
        // Null means the field has not created an error popup yet.
        return window == null ? null : ((TextView) window.getContentView()).getText().toString();
    }
}
