/*
 * Exercises permissions on a portal, a workspace and a file. It checks the portal's listed
 * permission and the admin right on the workspace, then grants READ on a file to another user. The
 * grant is fetched by id and given EDIT, and is finally revoked by deleting it. The file's may()
 * and permission list are expected to reflect each change once its submit fulfils.
 */
package se.teldetro.icoordinator.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.teldetro.icoordinator.core.StandInCore.named;

import java.util.EnumSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.core.Session;
import se.teldetro.icoordinator.core.StandInCore;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void grantGetUpdateAndRevoke() {
        Session session = StandInCore.owner();
        Workspace projects = StandInCore.projects(session);
        Portal teldetro = named(session.portals().get().await(), "Teldetro");
        User newbie = named(session.users().get(OffsetLimit.EVERYTHING).await(), "Nina Newbie");
        assertEquals("Olivia Owner", teldetro.permissions().get().await().entries().get(0).name());
        assertTrue(projects.permissions().may(PermissionAction.ADMIN).await());

        BaseFile notes = StandInCore.root(projects, "notes.txt");
        // Before any grant the file lists no permissions and may(EDIT) is false; after EDIT is
        // added to the grant below, may(EDIT) turns true.
        assertTrue(notes.permissions().get().await().entries().isEmpty());
        assertFalse(notes.permissions().may(PermissionAction.EDIT).await());
        Permission granted = notes.permissions().updater().grantTo(newbie)
                .addAction(PermissionAction.READ).submit().await();
        assertEquals(EnumSet.of(PermissionAction.READ), granted.actions());

        // A Permissions built on the session's client fetches the grant by id alone, apart from
        // the file's own permission list; the fetched grant must point at the same user.
        Permission got = new Permissions(session.control().client()).get(granted.id()).await();
        assertEquals(newbie.id(), got.grantToAs(User.class).id());
        got.updater().addAction(PermissionAction.EDIT).submit().await();
        assertTrue(notes.permissions().may(PermissionAction.EDIT).await());
        Permission listed = notes.permissions().get().await().entries().get(0);
        // Both actions are compared as an EnumSet, so their order in the response does not matter.
        assertEquals(EnumSet.of(PermissionAction.EDIT, PermissionAction.READ), listed.actions());

        // The listed Permission object is deleted, after which the file's permission list is empty
        // again.
        listed.delete().await();
        assertTrue(notes.permissions().get().await().entries().isEmpty());
    }
}
