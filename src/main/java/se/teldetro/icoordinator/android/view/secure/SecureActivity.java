/*
 * Base for screens that need an authenticated session, built on BaseActivity with a SecureModel
 * view model that each subclass supplies through model(). Each instance listens for a local logout
 * broadcast from onCreate until onDestroy, so one successful logout finishes every open secure
 * screen. On each resume the model is asked whether the session is still authenticated, and a
 * failed check leads through a dialog to logout. Logout tells the model, broadcasts, starts a
 * fresh Welcome-then-Login stack and finishes; if any of that throws, the process is ended after a
 * dialog.
 */
package se.teldetro.icoordinator.android.view.secure;

import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.io.IOException;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.view.BaseActivity;
import se.teldetro.icoordinator.android.view.security.ActivityLogin;
import se.teldetro.icoordinator.android.view.security.ActivityWelcome;
import se.teldetro.icoordinator.android.view.util.context.ActivitySettings;
import se.teldetro.icoordinator.android.view.util.dialog.DialogInfo;
import se.teldetro.icoordinator.android.viewmodel.secure.SecureModel;

/* Abstract base class for all activities that
 * require authentication.
 */
public abstract class SecureActivity<ViewModel extends SecureModel>
    extends BaseActivity<ViewModel> {

    /**
     * Action string shared by sender and receivers; it is only sent through LocalBroadcastManager,
     * so it stays inside this process.
     */
    public static final String BROADCAST_ACTION_LOGOUT =
        "secure:logout";

    /**
     * Finishes whichever secure activity owns it; the activity that sends the broadcast is
     * registered too, so it also receives it.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(tag(), "Logout.");
            SecureActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Paired with the unregistration in onDestroy; without that, the manager would keep a
        // reference to a destroyed activity.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(logoutReceiver,
                              new IntentFilter(BROADCAST_ACTION_LOGOUT));
    }

    @Override
    protected abstract ViewModel model();

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Checked on every resume rather than once at creation, so a session that lapsed while
            // this screen was in the background is caught on return. Logout waits until the user
            // closes the dialog.
            if (!model().isAuthenticated()) {
                new DialogInfo(this).message(R.string.text_authentication_failed)
                    .callback(new DialogInfo.Callback() {
                            public void onClose() {
                                logout();
                            }
                    }).show();
            }
        } catch (final IOException e) {
            // A failing check counts as no session: panic logs it, shows the same message, then
            // logs out once the dialog closes.
            panic(e,
                  "No active session. Logging out.",
                  R.string.text_authentication_failed);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.secure, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        /* Handle action bar item clicks here. The action bar will
         * automatically handle clicks on the Home/Up button, so long
         * as you specify a parent activity in AndroidManifest.xml.
         */

        switch (item.getItemId()) {
        // Logout item comes from R.menu.secure; any other id, including those of subclass menus
        // they do not handle, goes to the parent class.
        case R.id.action_logout:
            result = onMenuOptionLogout();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    private boolean onMenuOptionSettings() {

        startActivity(new Intent(SecureActivity.this,
                                 ActivitySettings.class));

        return true;
    }

    private boolean onMenuOptionLogout() {
        logout();
        return true;
    }

    /**
     * Public so dialog callbacks here and in subclasses can end the session.
     */
    public void logout() {

        // Order matters: if model().logout() throws, no broadcast or navigation happens and the
        // catch path runs instead. The rebuilt stack puts Welcome under Login, so Back from Login
        // shows Welcome rather than a secure screen.
        try {
            // Logout the security engine
            model().logout();

            // Issue a broadcast in order to indicate to
            // all subscribing activities that they should
            // close themselves.
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent(BROADCAST_ACTION_LOGOUT));

            // Recreate the navigation back stack.
            TaskStackBuilder
                .create(this)
                .addNextIntent(new Intent(this, ActivityWelcome.class))
                .addNextIntent(new Intent(this, ActivityLogin.class))
                .startActivities();

            // Finally, we close down this activity.
            finish();
        } catch (Throwable e) {
            // Catches any Throwable, from the model, the broadcast or starting the new stack.
            Log.e(tag(), "Failed to log out.", e);
            new DialogInfo(this).message(R.string.text_logout_failure)
                .callback(new DialogInfo.Callback() {
                        public void onClose() {
                            // Terminate process & VM
                            System.runFinalization();
                            // Exit status -1 ends the process once the user has closed the dialog,
                            // instead of leaving secure screens open after a partial logout.
                            System.exit(-1);
                        }
                    }).show();
        }
    }

    /* Log an error message with an associated exception,
     * and present it to the user. After the user accepts
     * the dialog, log out of the application.
     */
    public void panic(final Throwable exception,
                      final String message,
                      final int messageId) {

        // The log gets the English message text and the exception, while the user sees the string
        // resource given by messageId.
        Log.e(tag(), message, exception);

        (new DialogInfo(this))
            .message(messageId)
            .callback(new DialogInfo.Callback() {
                public void onClose() {
                    logout();
                }}).show();
    }
}
