/*
 * Drives connectivity changes through the system broadcast and checks their effect on the drive
 * screen. With no active network, clicking a file shows the offline download toast; once a Wi-Fi
 * network is active again, the same click starts a VIEW intent for result. Before toggling, the
 * test signs in and makes the first portal and its first workspace active. It registers an
 * external viewer for every MIME type and waits until the file row can be found.
 */
package se.teldetro.icoordinator.android.worker.internal.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.view.secure.application.drive.ActivityDrive;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;

@RunWith(RobolectricTestRunner.class)
public class SystemEventDispatcherTest {
    @Rule public StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** J28: losing the network turns offline mode on, so a download says so; its return turns it off. */
    @Test
    public void connectivityBroadcastsSwitchOfflineMode() throws Exception {
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        Portal portal = ContextCore.instance(app).session().portals().get().await().iterator().next();
        Workspace workspace = portal.workspaces().get(OffsetLimit.EVERYTHING).await().iterator().next();
        ContextApp.instance(app).setActivePortalTo(portal);
        ContextApp.instance(app).setActiveWorkspaceTo(workspace);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // An activity with an ACTION_VIEW filter for any data type is added to the shadow package
        // manager, so a VIEW intent for any file type has a matching activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter anyFile = new IntentFilter(Intent.ACTION_VIEW);
        anyFile.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, anyFile);
        Activity drive = Robolectric.buildActivity(ActivityDrive.class).setup().get();
        // The drive list may not yet hold notes.txt right after setup, so the test waits until
        // notes() finds its row.
        StandInRule.waitUntil(() -> notes(drive) != null);

        connect(false);
        notes(drive).performClick();
        // The toast may not appear in the same step as the click, so the test waits for it before
        // comparing its text.
        StandInRule.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.text_file_download_unavailable_offline),
                ShadowToast.getTextOfLatestToast());

        connect(true);
        notes(drive).performClick();
        // The wait only peeks, so the started intent stays queued for the assertion below, which
        // takes it with getNext.
        StandInRule.waitUntil(() -> shadowOf(drive).peekNextStartedActivityForResult() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(drive).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Sets or clears the shadow ConnectivityManager's active network, then sends
     * CONNECTIVITY_ACTION and idles the main looper so that queued work, including the receivers'
     * handling of the broadcast, runs before the method returns. With false the active network is
     * null.
     */
    private void connect(boolean connected) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(app.getMainLooper()).idle();
    }

    /**
     * Returns the listaction_text view of the row for the DataFile named notes.txt, or null when
     * the list, its adapter or that file is not there yet. Each call builds a fresh row through
     * getView with no view to reuse, so the result is not the view shown on screen.
     */
    private static android.view.View notes(Activity drive) {
        ListView list = drive.findViewById(R.id.list_files);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DataFile && ((DataFile) item).name().equals("notes.txt")) {
                return adapter.getView(i, null, list).findViewById(R.id.listaction_text);
            }
        }
        return null;
    }
}
