/*
 * Checks the password reset screen with ActivityLoginTest's helpers: an empty or malformed e-mail
 * gives a field error, and a valid one ends in the failure dialog. The password is passed as null
 * because submit skips the missing password field, and the reset button is chosen because the
 * screen is not an ActivityLogin.
 */
package se.teldetro.icoordinator.android.view.security;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class ActivityPasswordResetTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** Field errors; a valid e-mail ends in the failure dialog, as reset is not implemented. */
    @Test
    public void passwordReset() throws Exception {
        Activity reset = Robolectric.buildActivity(ActivityPasswordReset.class).setup().get();
        EditText email = reset.findViewById(R.id.edit_email);
        ActivityLoginTest.submit(reset, "", null);
        assertEquals(reset.getString(R.string.text_form_email_missing), ActivityLoginTest.error(email));
        ActivityLoginTest.submit(reset, "owner", null);
        assertEquals(reset.getString(R.string.text_form_email_invalid), ActivityLoginTest.error(email));

        // A valid e-mail passes the field checks, so the outcome is a dialog rather than a popup.
        ActivityLoginTest.submit(reset, StandInRule.OWNER, null);
        StandInRule.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(reset.getString(R.string.text_password_reset_failure),
                ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
    }
}
