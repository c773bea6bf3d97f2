/*
 * Runs ContextWorker and the sync service against the rule's server. It checks that server changes
 * reach an open drive list when the event receiver runs, and that a system-started sync closes the
 * drive once its workspace is deleted. It also checks that resuming screens registers exactly one
 * account with one 30-minute periodic sync, and that requests stored offline are sent after going
 * back online. signInToProjects signs in as owner and activates a portal and workspace before any
 * screen opens. The helpers read names either through the workspace API or from the drive screen's
 * adapter.
 */
package se.teldetro.icoordinator.android.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.model.ContextApp;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.view.secure.application.drive.ActivityDrive;
import se.teldetro.icoordinator.android.view.util.context.ActivityAbout;
import se.teldetro.icoordinator.android.worker.internal.sync.SyncService;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.drive.RegularFolders;
import se.teldetro.icoordinator.core.transport.Client;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.RequestBodyObject;
import se.teldetro.icoordinator.core.transport.util.RetryLaterException;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;

@RunWith(RobolectricTestRunner.class)
public class ContextWorkerTest {
    @Rule public StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** J26: files created, renamed and deleted on the server show in the open drive list. */
    @Test
    public void eventsRefreshTheOpenDriveAndCloseItWhenItsWorkspaceGoes() throws Exception {
        Workspace workspace = signInToProjects();
        Activity drive = Robolectric.buildActivity(ActivityDrive.class).setup().get();
        // Waiting for the first load means the changes below show up as updates, not as initial
        // content.
        StandInRule.waitUntil(() -> names(drive).contains("notes.txt"));

        // Renames one file and deletes another through the core API, outside the screen, so only
        // events can tell the drive.
        for (BaseFile file : rootOf(workspace)) {
            if (file.name().equals("notes.txt")) {
                file.updater().name("minutes.txt").submit().await();
            } else if (file.name().equals("data.xyz")) {
                file.delete().await();
            }
        }
        workspace.folders().creator().name("Fresh").submit().await();
        // Runs the event receiver once, directly on the test thread.
        ContextWorker.instance(app).eventReceiver().run();
        // All four must hold together: both new names present and both old names gone.
        StandInRule.waitUntil(() -> names(drive).contains("minutes.txt") && names(drive).contains("Fresh")
                && !names(drive).contains("notes.txt") && !names(drive).contains("data.xyz"));

        // A sync, started as the system starts it, runs the same job: the removed workspace closes
        // the screen.
        workspace.delete().await();
        // Makes the binder call look as if it comes from the system process, as when the framework
        // starts a sync.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // startSync is called through the binder interface from onBind, with a null sync context
        // and an empty extras bundle.
        ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent())).startSync(null, app.getString(R.string.app_sys_content_authority_sync),
                account(), new Bundle());
        StandInRule.waitUntil(drive::isFinishing);
    }

    /** J27: a resumed screen adds the app's account and its periodic sync, once. */
    @Test
    public void resumeAddsTheAccountAndItsPeriodicSync() {
        Robolectric.buildActivity(ActivityAbout.class).setup();
        // A second screen is set up so the counts below can show that a repeated resume adds
        // nothing.
        Robolectric.buildActivity(ActivityAbout.class).setup();
        String authority = app.getString(R.string.app_sys_content_authority_sync);
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.app_sys_account_type));
        assertEquals(1, accounts.length);
        assertEquals(account(), accounts[0]);
        assertEquals(1, ContentResolver.getIsSyncable(account(), authority));
        assertTrue(ContentResolver.getSyncAutomatically(account(), authority));
        assertEquals(1, ContentResolver.getPeriodicSyncs(account(), authority).size());
        // The period is in seconds: 1800 is 30 minutes.
        assertEquals(1800, ContentResolver.getPeriodicSyncs(account(), authority).get(0).period);
    }

    /** J29: requests stored while offline reach the server on the worker's next round, and on the one after. */
    @Test
    public void storedRequestsAreSentOnEveryRound() throws Exception {
        Workspace workspace = signInToProjects();
        Robolectric.buildActivity(ActivityAbout.class).setup();
        // The second request is stored only after the first has reached the server, so this shows
        // stored requests are picked up on a later round too, not just the first.
        for (String name : new String[] {"Replayed", "Replayed again"}) {
            store(workspace, name);
            // The test never sends the request itself, so the folder appears only if the worker
            // sends the stored request.
            StandInRule.waitUntil(() -> rootNames(workspace).contains(name));
        }
    }

    /** Sends a folder creation that allows retries through the session's retry client while offline. */
    private void store(Workspace workspace, String name) {
        ContextCore core = ContextCore.instance(app);
        // Offline, the retry client is expected to store the request and fail its future instead
        // of sending it.
        core.setOffline(true);
        // allowRetries makes the request storable; the body is a one-entry map holding the folder
        // name.
        Request request = new Request.Builder().url(workspace.uri() + "/folders")
                .post(RequestBodyObject.of(Collections.singletonMap("name", name), Map.class))
                .allowRetries().build();
        try {
            ((Client) core.session().control().retries()).enqueue(request).await();
            // Reached only if the send succeeded. AssertionError is an Error, not an Exception, so
            // the catch below lets it through and the test fails.
            throw new AssertionError("sent while offline");
        } catch (Exception stored) {
            // The failure must be the retry-later signal; any other exception fails here.
            assertTrue(stored instanceof RetryLaterException);
        }
        // Back online, so the worker's next round can send what was stored.
        core.setOffline(false);
    }

    private Workspace signInToProjects() throws Exception {
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        // Takes the first portal and its first workspace; the drive test expects this workspace's
        // root to hold notes.txt and data.xyz.
        Portal portal = ContextCore.instance(app).session().portals().get().await().iterator().next();
        Workspace workspace = portal.workspaces().get(OffsetLimit.EVERYTHING).await().iterator().next();
        // Both are made active before any screen is built, so screens built afterwards open this
        // workspace.
        ContextApp.instance(app).setActivePortalTo(portal);
        ContextApp.instance(app).setActiveWorkspaceTo(workspace);
        return workspace;
    }

    private Account account() {
        // A new Account on each call; Account equality compares name and type, so every copy
        // equals the registered one.
        return new Account(app.getString(R.string.app_sys_sync_name), app.getString(R.string.app_sys_account_type));
    }

    private static List<BaseFile> rootOf(Workspace workspace) {
        List<BaseFile> files = new ArrayList<>();
        // Lists the root folder's files with no paging limit through the workspace, independent of
        // any screen.
        for (BaseFile file : new RegularFolders.Root(workspace.folders()).files(OffsetLimit.EVERYTHING).await()) {
            files.add(file);
        }
        return files;
    }

    private static List<String> rootNames(Workspace workspace) {
        List<String> names = new ArrayList<>();
        for (BaseFile file : rootOf(workspace)) {
            names.add(file.name());
        }
        return names;
    }

    private static List<String> names(Activity drive) {
        List<String> names = new ArrayList<>();
        ListView list = drive.findViewById(R.id.list_files);
        // A screen without its list or adapter yet yields an empty list, so waits keep polling
        // instead of throwing.
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Only DataFile items carry a file name; other items in the adapter are skipped.
            if (adapter.getItem(i) instanceof DataFile) {
                names.add(((DataFile) adapter.getItem(i)).name());
            }
        }
        return names;
    }
}
