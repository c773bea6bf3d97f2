/*
 * Walks a new account through sign-up, e-mail confirmation and acceptance of a portal invitation.
 * Signing in before confirmation is expected to fail with AuthenticationException. The
 * confirmation and invitation tokens are read from StandInServer by e-mail address, and the
 * owner's session sends the invitation. After accepting, signing in as the new user must show the
 * invited portal.
 */
package se.teldetro.icoordinator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static se.teldetro.icoordinator.core.StandInCore.failure;
import static se.teldetro.icoordinator.core.StandInCore.named;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.Users;
import se.teldetro.icoordinator.core.transport.auth.AuthenticationException;
import se.teldetro.icoordinator.core.transport.auth.util.UsernamePassword;
import se.teldetro.icoordinator.stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void signUpConfirmAndAcceptInvitation() {
        ContextCore core = ContextCore.instance(RuntimeEnvironment.getApplication());
        UsernamePassword fresh = new UsernamePassword("fresh@example.com", "fresh-pass");
        assertEquals("fresh@example.com",
                core.users().signUp().email("fresh@example.com").password("fresh-pass").submit().await().email());
        // This sign-in must come between sign-up and confirmation, because it checks that an
        // unconfirmed account is rejected.
        assertTrue(failure(core.session().authenticate(fresh)) instanceof AuthenticationException);
        assertEquals("fresh@example.com",
                core.users().confirmEmail(StandInServer.confirmationToken("fresh@example.com")).await().email());

        Session session = StandInCore.owner();
        Portal teldetro = named(session.portals().get().await(), "Teldetro");
        ((Users.OwnedByPortal) teldetro.users()).inviteToPortal().email("fresh@example.com").submit().await();
        assertEquals("Teldetro",
                core.users().acceptInvitation(StandInServer.invitationToken("fresh@example.com")).await().name());

        // The owner's session object is signed in again as the new user, so the portal listing
        // below is the new user's.
        session.authenticate(fresh).await();
        assertNotNull(named(session.portals().get().await(), "Teldetro"));
    }
}
