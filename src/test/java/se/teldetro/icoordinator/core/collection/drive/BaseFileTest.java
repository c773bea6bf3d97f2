/*
 * Tests files in a workspace's drive. Two files are moved to the trash, one is restored under a
 * new name and the other deleted from the trash. The second test checks that two listings of the
 * same file count as one set entry. The third checks that an update from an outdated copy is
 * refused with 412 unless forced.
 */
package se.teldetro.icoordinator.core.collection.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static se.teldetro.icoordinator.core.StandInCore.failure;
import static se.teldetro.icoordinator.core.StandInCore.named;
import static se.teldetro.icoordinator.core.StandInCore.root;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.core.StandInCore;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;

@RunWith(RobolectricTestRunner.class)
public class BaseFileTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void trashListRestoreAndPurge() {
        Workspace projects = StandInCore.projects(StandInCore.owner());
        // Deleting a root file is expected to move it to the trash, where the listing below finds
        // it.
        root(projects, "notes.txt").delete().await();
        root(projects, "data.xyz").delete().await();
        assertNull(root(projects, "notes.txt"));

        RegularFolders.Trash trash = projects.folders().trash();
        BaseFile.Trashed notes = named(trash.files(OffsetLimit.EVERYTHING).await(), "notes.txt");
        assertTrue(notes.isTrashed());
        // The restorer can give a new name; the file then reappears at the root as restored.txt.
        notes.restorer().name("restored.txt").submit().await();
        // Deleting a file that is already in the trash removes it from the trash, leaving the
        // trash empty.
        named(trash.files(OffsetLimit.EVERYTHING).await(), "data.xyz").delete().await();

        assertTrue(trash.files(OffsetLimit.EVERYTHING).await().entries().isEmpty());
        assertNotNull(root(projects, "restored.txt"));
    }

    @Test
    public void theSameFileListedTwiceIsOneSetEntry() {
        Workspace projects = StandInCore.projects(StandInCore.owner());
        // Two separate listings give two objects for one file; a set of size 1 needs their equals
        // and hashCode to treat them as one entry.
        assertEquals(1, new HashSet<>(Arrays.asList(root(projects, "notes.txt"), root(projects, "notes.txt"))).size());
    }

    @Test
    public void aStaleEtagIsRefusedUnlessForced() {
        Workspace projects = StandInCore.projects(StandInCore.owner());
        BaseFile stale = root(projects, "notes.txt");
        // This rename changes the file on the server, so stale still holds the state from before
        // it.
        stale.updater().name("first.txt").submit().await();

        // Without force, an update from that outdated state is refused with 412 Precondition
        // Failed.
        Throwable refused = failure(stale.updater().name("second.txt").submit());
        assertEquals(412, ((HttpResponseException) refused).httpResponse().code());
        // force() sends the update despite the outdated state, and the new name is applied.
        assertEquals("forced.txt", stale.updater().name("forced.txt").force().submit().await().name());
        assertNotNull(root(projects, "forced.txt"));
    }
}
