/*
 * Covers the user collection and account removal. The first test reads the signed-in user, fetches
 * another user by id after a reset and a fresh sign-in, and lists the portal's and the workspace's
 * members. It then invites by e-mail and makes a partial profile update. The second test deletes
 * the signed-in account and expects its credentials to be rejected afterwards.
 */
package se.teldetro.icoordinator.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static se.teldetro.icoordinator.android.StandInRule.NEWBIE;
import static se.teldetro.icoordinator.android.StandInRule.NEWBIE_PASSWORD;
import static se.teldetro.icoordinator.android.StandInRule.OWNER;
import static se.teldetro.icoordinator.core.StandInCore.failure;
import static se.teldetro.icoordinator.core.StandInCore.named;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.core.Session;
import se.teldetro.icoordinator.core.StandInCore;
import se.teldetro.icoordinator.core.transport.auth.AuthenticationException;
import se.teldetro.icoordinator.core.transport.auth.util.UsernamePassword;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void readUpdateAndInviteUsers() throws Exception {
        Session session = StandInCore.owner();
        Users users = session.users();
        User.Extended me = users.me().await();
        assertEquals(OWNER, me.email());
        assertEquals("Project lead", me.jobTitle());

        // The other user is found in the full listing so that its id can be used for a direct get
        // after the reset.
        User.Extended newbie = named(users.get(OffsetLimit.EVERYTHING).await(), "Nina Newbie");
        // The session is reset and signed in again, yet the Users object taken before the reset is
        // reused for the lookup by id.
        session.reset();
        StandInRule.signIn(OWNER, StandInRule.OWNER_PASSWORD);
        assertEquals(NEWBIE, users.get(newbie.id()).await().email());

        Workspace projects = StandInCore.projects(session);
        Portal teldetro = named(session.portals().get().await(), "Teldetro");
        // The owner is expected as the first member of both the portal and the workspace.
        assertEquals(OWNER, teldetro.users().get().await().entries().get(0).email());
        assertEquals(OWNER, projects.users().get().await().entries().get(0).email());

        ((Users.OwnedByPortal) teldetro.users()).inviteToPortal().email(NEWBIE).submit().await();
        // The invitation is checked through the token StandInServer holds for that e-mail address.
        assertNotNull(StandInServer.invitationToken(NEWBIE));

        // Only name and phone are set; the job title, left untouched, must keep its old value, as
        // checked below.
        me.updater().name("Olivia O.").phone("+46 8 123").submit().await();
        User.Extended updated = users.me().await();
        assertEquals("Olivia O.", updated.name());
        assertEquals("+46 8 123", updated.phone());
        assertEquals("Project lead", updated.jobTitle());
    }

    @Test
    public void aUserDeletesTheAccount() {
        StandInRule.signIn(NEWBIE, NEWBIE_PASSWORD);
        Session session = ContextCore.instance(RuntimeEnvironment.getApplication()).session();
        // The new user deletes the signed-in account, after which signing in with the same
        // credentials must fail.
        session.users().me().await().delete().await();
        assertTrue(failure(session.authenticate(new UsernamePassword(NEWBIE, NEWBIE_PASSWORD)))
                instanceof AuthenticationException);
    }
}
