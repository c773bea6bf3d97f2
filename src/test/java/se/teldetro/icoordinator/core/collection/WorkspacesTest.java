/*
 * Checks workspace lookup by id through a Workspaces built on the session's client. After a
 * rename, the new name is expected both before and after a reset with a fresh sign-in, and the
 * listing must keep the same id. Finally a workspace is created and deleted.
 */
package se.teldetro.icoordinator.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static se.teldetro.icoordinator.core.StandInCore.named;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.core.Session;
import se.teldetro.icoordinator.core.StandInCore;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;

@RunWith(RobolectricTestRunner.class)
public class WorkspacesTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void getRenameAndDeleteWorkspaces() throws Exception {
        Session session = StandInCore.owner();
        Portal teldetro = named(session.portals().get().await(), "Teldetro");
        Workspace projects = StandInCore.projects(session);
        Workspaces workspaces = new Workspaces(session.control().client());
        assertEquals("Projects", workspaces.get(projects.id()).await().name());

        // The updater fulfils with the renamed workspace, and a get by the same id then gives the
        // new name.
        assertEquals("Plans", projects.updater().name("Plans").submit().await().name());
        assertEquals("Plans", workspaces.get(projects.id()).await().name());
        // With the entity cache wiped, get asks the server.
        session.reset();
        StandInRule.signIn(StandInRule.OWNER, StandInRule.OWNER_PASSWORD);
        assertEquals("Plans", workspaces.get(projects.id()).await().name());
        // The renamed workspace keeps its id in the portal's listing.
        assertEquals(projects.id(), named(teldetro.workspaces().get(OffsetLimit.EVERYTHING).await(), "Plans").id());

        Workspace extra = teldetro.workspaces().creator().name("Extra").submit().await();
        extra.delete().await();
        // After delete no workspace named Extra is listed.
        assertNull(named(teldetro.workspaces().get(OffsetLimit.EVERYTHING).await(), "Extra"));
    }
}
