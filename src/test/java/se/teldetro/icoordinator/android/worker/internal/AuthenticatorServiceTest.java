/*
 * Checks that the authenticator inside AuthenticatorService, asked to add an account of the app's
 * own account type, answers with an intent for ActivitySignUpInformation. It also checks that the
 * activity built from that intent finishes after one click.
 */
package se.teldetro.icoordinator.android.worker.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.external.ActivitySignUpInformation;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {
    @Test
    public void addAccountOpensSignUpInformation() throws Exception {
        AuthenticatorService service = Robolectric.buildService(AuthenticatorService.class).create().get();
        // Only the account type is given and the other arguments are null; the returned bundle
        // must carry the launch intent under KEY_INTENT.
        Intent intent = service.authenticator.addAccount(null, service.getString(R.string.app_sys_account_type),
                null, null, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(ActivitySignUpInformation.class.getName(), intent.getComponent().getClassName());

        Activity information = Robolectric.buildActivity(ActivitySignUpInformation.class, intent).setup().get();
        ((ViewGroup) information.findViewById(R.id.textAbout).getParent()).getChildAt(1).performClick();
        assertTrue(information.isFinishing());
    }
}
