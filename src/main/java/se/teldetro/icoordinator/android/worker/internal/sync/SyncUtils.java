package se.teldetro.icoordinator.android.worker.internal.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.TimeUnit;

import se.teldetro.icoordinator.android.R;

/**
 * Static helper methods for working with the account-based sync adapter APIs.
 */
public class SyncUtils {


    //// Constants ////

    private final static long SYNC_FREQUENCY = TimeUnit.MINUTES.toSeconds(30);  // 30 minutes (in seconds)


    //// Constructor ////

    /**
     * Prevent instantiation
     */
    private SyncUtils() {

    }


    //// Add account to settings screen ////

    /**
     * Create an entry for this application in the system account list, if it isn't already
     * there.
     *
     * @param context Application context
     */
    @SuppressWarnings("deprecation")
    public static void createSyncAccount(Context context) {

        // Create account, if it's missing. (Either first run, or user has deleted account.)
        AccountManager accountManager =
                (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);

        // The account is identified only by its name and type strings. Equal strings give an equal
        // account on every call.
        Account account = account(context);

        // This returns false when the account already exists, so sync is configured only on first
        // creation or after the user deletes the account. Existing accounts keep their old
        // schedule of 1800 seconds, which is 30 minutes.
        if (accountManager.addAccountExplicitly(account, null, null)) {

            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, contentAuthority(context), 1);

            // Inform the system that this account is eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, contentAuthority(context), true);

            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.
            ContentResolver.addPeriodicSync(account, contentAuthority(context),
                    Bundle.EMPTY, SYNC_FREQUENCY);

        }

    }

    /**
     * Get application login account.
     * @param context Current application context.
     * @return Login account.
     */
    private static Account account(Context context) {

        // Changing either resource string produces a different account, and the old one stays
        // registered.
        return new Account(context.getResources().getString(R.string.app_sys_sync_name),
                context.getResources().getString(R.string.app_sys_account_type));

    }

    /**
     * Get content authority.
     * @param context Current application context.
     * @return Content authority.
     */
    private static String contentAuthority(Context context) {

        // The same authority string is used for all three sync settings, so they apply to one
        // provider.
        return context.getResources().getString(R.string.app_sys_content_authority_sync);

    }
}
