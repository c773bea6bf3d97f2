/*
 * Tests Session against StandInServer, starting with sign-in by password, its failure, a refresh
 * and resend after a 401, and reset signing the session out. It also covers a reset of one core
 * beside a request in flight on another, portal creation with a 409 on a clashing name, and event
 * delivery with a kept cursor. The last area is the storing and replay of requests that failed
 * while the server was down. Three tests use the owner session from StandInCore. Two build a
 * second Core with automatic retrying through coreWithRetrying, which points at the port the
 * server listens on.
 */
package se.teldetro.icoordinator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static se.teldetro.icoordinator.android.StandInRule.OWNER;
import static se.teldetro.icoordinator.android.StandInRule.OWNER_PASSWORD;
import static se.teldetro.icoordinator.core.StandInCore.failure;
import static se.teldetro.icoordinator.core.StandInCore.named;

import android.content.Context;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.teldetro.icoordinator.android.StandInRule;
import se.teldetro.icoordinator.android.model.ContextCore;
import se.teldetro.icoordinator.android.model.internal.ContextInternal;
import se.teldetro.icoordinator.android.model.internal.SQLiteEntityByteStore;
import se.teldetro.icoordinator.android.model.internal.SQLiteHelper;
import se.teldetro.icoordinator.android.model.internal.SQLitePersistentByteQueueFactory;
import se.teldetro.icoordinator.core.collection.Event;
import se.teldetro.icoordinator.core.collection.Portal;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.TransportClient;
import se.teldetro.icoordinator.core.transport.auth.AuthenticationException;
import se.teldetro.icoordinator.core.transport.auth.OAuth2Client;
import se.teldetro.icoordinator.core.transport.auth.util.UsernamePassword;
import se.teldetro.icoordinator.core.transport.http.HttpResponseException;
import se.teldetro.icoordinator.core.transport.util.RetryControl;
import se.teldetro.icoordinator.core.transport.util.RetryLaterException;
import se.teldetro.icoordinator.stub.StandInServer;
import se.teldetro.icoordinator.stub.StandInState;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Rule public StandInRule standIn = new StandInRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void authenticateRefreshAfter401AndReset() throws Exception {
        // The session must be signed out before the first attempt, or the failed sign-in below
        // would prove nothing.
        Session session = ContextCore.instance(context).session();
        assertFalse(session.isAuthenticated());
        // A wrong password must reject with AuthenticationException and leave the session signed
        // out.
        assertTrue(failure(session.authenticate(new UsernamePassword(OWNER, "wrong")))
                instanceof AuthenticationException);
        assertFalse(session.isAuthenticated());

        // authenticate fulfils with the same Session object, which is what the assertEquals
        // checks.
        assertEquals(session, session.authenticate(new UsernamePassword(OWNER, OWNER_PASSWORD)).await());
        assertTrue(session.isAuthenticated());
        // The server forgets the access token: the 401 is answered by a refresh and a resend.
        StandInServer.expireTokens();
        assertEquals(OWNER, session.users().me().await().email());

        // After reset the session reports itself signed out, and a request such as me() rejects
        // with AuthenticationException.
        session.reset();
        assertFalse(session.isAuthenticated());
        assertTrue(failure(session.users().me()) instanceof AuthenticationException);
    }

    @Test
    public void resetOfAnotherCoreLeavesARequestInFlightAlone() throws Exception {
        Session session = StandInCore.owner();
        Session other = coreWithRetrying().session();
        final CountDownLatch arrived = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // The filter signals arrival and then blocks the server's handling of /users/me on the
        // release latch; other paths pass straight through. An interruption while blocked is
        // rethrown as IOException, the only checked exception doFilter declares.
        StandInState.filter(standIn.server, new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                if (exchange.getRequestURI().getPath().equals("/users/me")) {
                    arrived.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                chain.doFilter(exchange);
            }

            @Override
            public String description() {
                return "holds /users/me until released";
            }
        });
        // The request runs on its own thread because await blocks until the server answers, and
        // the filter holds that answer until release.
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            Future<String> me = thread.submit(() -> session.users().me().await().email());
            // Waiting for arrival makes the reset happen while the request is really inside the
            // server, not before it is sent. The 15-second bound turns a hang into a failure.
            assertTrue(arrived.await(15, TimeUnit.SECONDS));
            other.reset();
            release.countDown();
            assertEquals(OWNER, me.get(15, TimeUnit.SECONDS));
        } finally {
            // Counting down again in finally frees the held server thread even when an assertion
            // above failed; countDown on a latch already at zero does nothing.
            release.countDown();
            thread.shutdownNow();
        }
    }

    @Test
    public void listAndCreatePortals() {
        Session session = StandInCore.owner();
        // The owner is expected to start with exactly one portal.
        assertEquals(1, session.portals().get().await().entries().size());
        Portal created = session.portals().creator().name("Nordic").submit().await();
        assertEquals("Nordic", created.name());
        assertNotNull(named(session.portals().get().await(), "Nordic"));

        // The name differs from Nordic only in case and still gets 409, so portal names are
        // expected to clash regardless of case.
        Throwable taken = failure(session.portals().creator().name("nordic").submit());
        assertEquals(409, ((HttpResponseException) taken).httpResponse().code());
    }

    @Test
    public void eventsAfterAChangeAreReceivedOnce() {
        Session session = StandInCore.owner();
        BaseFile notes = StandInCore.root(StandInCore.projects(session), "notes.txt");
        // The first rename uses the freshly listed file. The second reuses that same, now
        // outdated, object, so it needs force(); without it, aStaleEtagIsRefusedUnlessForced shows
        // a 412.
        notes.updater().name("minutes.txt").submit().await();
        notes.updater().name("agenda.txt").force().submit().await();

        List<Event> received = new ArrayList<>();
        // With a count of 1, only the first of the two rename events is expected, handed over
        // through the callback before the promise fulfils.
        session.control().events().receiveMany(1, received::add).await();
        assertEquals(1, received.size());
        assertEquals(EntityType.FILE, received.get(0).type().entityType());
        assertEquals(Event.Action.RENAME, received.get(0).type().action());
        assertEquals("minutes.txt", received.get(0).sourceAs(BaseFile.class).name());

        // The cursor is kept: the next call starts after what was received.
        received.clear();
        // Asking for up to 100 still yields only the one event that was left.
        session.control().events().receiveMany(100, received::add).await();
        assertEquals(1, received.size());
        assertEquals("agenda.txt", received.get(0).sourceAs(BaseFile.class).name());
    }

    @Test
    public void withRetryingOnAFailedSendIsStoredAndReplayed() throws Exception {
        // This session belongs to a Core separate from the one ContextCore gives, so it must sign
        // in by itself.
        Session session = coreWithRetrying().session();
        session.authenticate(new UsernamePassword(OWNER, OWNER_PASSWORD)).await();

        // A failure that is not for want of network reaches the caller and is not stored.
        Throwable taken = failure(session.portals().creator().name("Teldetro").submit());
        assertEquals(409, ((HttpResponseException) taken).httpResponse().code());

        // With the server stopped, each create is expected to reject with RetryLaterException;
        // these are the two requests replayed later.
        standIn.server.stop();
        for (String name : new String[] {"Offline One", "Offline Two"}) {
            assertTrue(failure(session.portals().creator().name(name).submit()) instanceof RetryLaterException);
        }

        // A new server is started on the same port the Core is configured with, and the session
        // signs in again before replaying.
        standIn.server = StandInServer.start(8680);
        session.authenticate(new UsernamePassword(OWNER, OWNER_PASSWORD)).await();
        final List<Response> replayed = new ArrayList<>();
        // retry(2, ...) replays up to two stored requests and passes each response to the Retrier.
        // An HTTP error during replay fails the test through the AssertionError thrown from
        // onResponseException.
        session.control().retries().retry(2, new RetryControl.Retrier() {
            @Override public void onResponseValue(Response value) { replayed.add(value); }
            @Override public void onResponseException(HttpResponseException e) { throw new AssertionError(e); }
        }).await();
        assertEquals(2, replayed.size());
        assertNotNull(named(session.portals().get().await(), "Offline One"));
        assertNotNull(named(session.portals().get().await(), "Offline Two"));
        // Nothing is left to replay.
        assertTrue(failure(session.control().retries().retryOne()) instanceof java.util.NoSuchElementException);
    }

    /** The parts ContextCore joins, with automatic retrying on. */
    private Core coreWithRetrying() {
        // The token URL and the transport endpoint both use port 8680, the port StandInServer is
        // restarted on above.
        Core.Configuration configuration = new Core.Configuration();
        configuration.authentication = new OAuth2Client.Configuration();
        configuration.authentication.clientId = "OAUTH_CLIENT_ID";
        configuration.authentication.hostTokenUrl = "http://localhost:8680/auth/token";
        configuration.transport = new TransportClient.Configuration();
        configuration.transport.endpoint = "http://localhost:8680";
        configuration.enableAutomaticRequestRetrying = true;
        // One SQLiteHelper over the database named core-db backs both the persistent byte queue
        // and the entity store, so they share one database.
        SQLiteHelper helper = new SQLiteHelper(context, "core-db");
        // Media converters and the value store factory come from ContextInternal, while the queue
        // factory and the entity store are new instances.
        return new Core.Builder()
                .mediaConverters(ContextInternal.instance(context).mediaConverters())
                .persistentByteQueueFactory(new SQLitePersistentByteQueueFactory(helper))
                .persistentValueFactory(ContextInternal.instance(context).valueStoreFactory())
                .entityStore(new SQLiteEntityByteStore(helper))
                .configuration(configuration)
                .build();
    }
}
