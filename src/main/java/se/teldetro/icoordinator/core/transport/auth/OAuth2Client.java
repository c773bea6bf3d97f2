/*
 * Wraps another transport Client so that each request carries an OAuth 2.0 bearer token from a
 * persisted session. authenticate posts a password grant, while refresh and token loading read the
 * stored session and, if it has expired, post a refresh-token grant; both paths save the new
 * session to the store. A single-permit semaphore serializes this work with invalidation,
 * isAuthenticated and reset, and the promise chains hand the permit back through thenAlways
 * callbacks. A sent request that fails with 401 has the stored session marked expired and is
 * enqueued again, and 401 failures leave the public methods as AuthenticationException.
 */
package se.teldetro.icoordinator.core.transport.auth;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import se.teldetro.icoordinator.core.transport.CacheControl;
import se.teldetro.icoordinator.core.transport.Client;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.RequestBodyForm;
import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.auth.util.UsernamePassword;
import se.teldetro.icoordinator.core.transport.util.BufferedClient;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;
import se.teldetro.icoordinator.core.util.store.PersistentValue;

/**
 * An {@link AuthenticatedClient} that authenticates using OAuth 2.0. Expired sessions
 * are refreshed using the stored refresh token. Client requests are buffered while a
 * session refresh is in progress, and are retried if the server session was invalid.
 */
public class OAuth2Client implements AuthenticatedClient<UsernamePassword> {

    /**
     * Key under which the refresh request carries the current refresh token; UnwrapSessionThen
     * reads the same literal key to keep that token when the reply has none.
     */
    private static final String TAG_REFRESH_TOKEN = "oauth2client:refresh_token";

    /**
     * The single permit serializes all work on the stored session; it is not reentrant, so code
     * holding it must not call another locking method.
     */
    final Semaphore lock;
    final OAuth2Client.Configuration configuration;
    /**
     * Switched into buffering by RefreshIfExpiredThen while a refresh-token request is
     * outstanding.
     */
    final BufferedClient bufferedClient;
    final Client client;
    /**
     * An empty value means there is no session; reset saves null into it.
     */
    final PersistentValue<OAuth2Session> store;

    OAuth2Client(OAuth2Client.Builder builder) {
        this.lock = new Semaphore(1);
        this.configuration = builder.configuration;
        this.bufferedClient = new BufferedClient(this);
        this.client = builder.client;
        this.store = builder.store;
    }

    @Override
    public Promise<Client> authenticate(final UsernamePassword credentials) {

        Promise promise;

        try {

            // Blocks the calling thread until the permit is free; ReleaseLockAfterAuthentication
            // returns it once the chain settles.
            lock.acquire();

            // The chain runs the password grant, parses the reply, stores the session and unlocks,
            // then fulfills with this client instead of the session.
            promise = wrapExceptions(authorizeUsing(credentials)
                    .then(saveSession())
                    .thenAlways(new ReleaseLockAfterAuthentication(this))
                    .thenFulfillWith(this));

        } catch (InterruptedException e) {

            promise = PromiseUtils.rejectWith(e);

        }

        return promise;
    }

    private Promise<OAuth2Session> authorizeUsing(final UsernamePassword credentials) {

        return client.enqueue(new Request.Builder()
                .cacheControl(new CacheControl.Builder()
                        .noCaching()
                        .noTransformation()
                        .build())
                .url(configuration.hostTokenUrl)
                .post(new RequestBodyForm.Builder()
                        .addPart("grant_type", "password")
                        .addPart("client_id", configuration.clientId)
                        .addPart("username", credentials.username())
                        .addPart("password", credentials.password())
                        .build())
                .build()).then(unwrapSession());
    }

    /**
     * Routes the promise through WrapExceptionsTask so that a 401 failure reaches the caller as
     * AuthenticationException.
     */
    private <T> Promise<T> wrapExceptions(final Promise<T> promise) {

        return new Promise<>(new WrapExceptionsTask(this, promise));
    }


    private Promise.Then<Response, OAuth2Session> unwrapSession() {

        return new UnwrapSessionThen(this);
    }

    final Promise.Then<OAuth2Session, OAuth2Session> saveSession() {

        return new SaveSessionThen(this);
    }

    @Override
    public Promise<Client> refresh() {

        Promise promise;

        try {

            lock.acquire();

            // When no access token is stored, this rejects with AuthenticationException; an
            // unexpired session passes unchanged, and an expired one is renewed with its refresh
            // token.
            promise = wrapExceptions(loadSession()
                    .then(refreshSessionIfExpired())
                    .thenAlways(new ReleaseLockAfterRefresh(this))
                    .thenFulfillWith(this));

        } catch (InterruptedException e) {

            promise = PromiseUtils.rejectWith(e);
        }
        return promise;
    }

    private Promise<OAuth2Session> loadSession() {

        return new Promise<>(new LoadSessionTask(this));
    }

    private Promise.Then<OAuth2Session, OAuth2Session> refreshSessionIfExpired() {

        return new RefreshIfExpiredThen(this);
    }

    /**
     * Runs inside a chain that already holds the permit, so it takes none itself.
     */
    final Promise<OAuth2Session> refreshSession(OAuth2Session session) {

        final Optional<String> refreshToken = session.refreshToken();

        if (!refreshToken.isPresent()) {

            return PromiseUtils.rejectWith(new AuthenticationException("No refresh token available."));
        }

        return client.enqueue(new Request.Builder()
                .tag(TAG_REFRESH_TOKEN, refreshToken.get())
                .cacheControl(new CacheControl.Builder()
                        .noCaching()
                        .noTransformation()
                        .build())
                .url(configuration.hostTokenUrl)
                .post(new RequestBodyForm.Builder()
                        .addPart("grant_type", "refresh_token")
                        .addPart("client_id", configuration.clientId)
                        .addPart("refresh_token", refreshToken.get())
                        .build())
                .build()).then(unwrapSession());
    }

    @Override
    public Promise<Response> enqueue(Request request) {

        if (bufferedClient.isBuffering()) {

            bufferedClient.enqueue(request);
        }

        // Gets a valid token, sends a copy of the request with a bearer header, and on a 401
        // invalidates the stored session and sends again; a 401 that remains is reported as
        // AuthenticationException.
        return wrapExceptions(
                loadAccessToken()
                        .then(new AddBearerHeaderThen(this, request))
                        .then(new RetryUnauthorizedThen(this, request))
        );
    }

    private Promise<String> loadAccessToken() {

        Promise promise;

        try {

            // The permit covers loading and any refresh and is released before the token is read,
            // so tryInvalidateSession can take it during 401 handling.
            lock.acquire();

            promise = loadSession()
                    .then(refreshSessionIfExpired())
                    .thenAlways(new ReleaseLockAfterAccessToken(this))
                    .then(new AccessTokenExtractor(this));

        } catch (InterruptedException e) {

            promise = PromiseUtils.rejectWith(e);
        }

        return promise;
    }

    /**
     * Tries to expire an active session, so that it is refreshed the next time
     * it is used.
     * <p>
     * This is used when the server rejects a session that the client still believes
     * is valid, which results in a {@code 401 UNAUTHORIZED} response. After the session
     * has been invalidated, the request can be retried with a refreshed session.
     *
     * @return <p>{@code true} if the session was invalidated. {@code false} if there
     * is no active session, or if the session has already expired.</p>
     * @throws IOException On storage failures.
     * @throws InterruptedException If interrupted while waiting for the lock.
     */
    final boolean tryInvalidateSession() throws IOException, InterruptedException {

        // Acquired outside the try so that the finally block releases only a permit this call
        // holds.
        lock.acquire();

        try {

            Optional<OAuth2Session> currentSession = store.load();

            if (!currentSession.isPresent()) {
                return false;
            }

            final OAuth2Session sessionCopy = currentSession.get();

            // An already expired session is left alone; returning false makes
            // RetryUnauthorizedThen forward the 401 instead of sending again.
            if (sessionCopy.hasExpired()) {

                return false;
            }

            // expire() keeps both tokens but dates the expiry ten seconds back, so the next token
            // load sees hasExpired() and refreshes.
            store.save(sessionCopy.expire());

        } finally {

            lock.release();
        }

        return true;
    }

    @Override
    public boolean isAuthenticated() throws IOException {

        try {

            lock.acquire();

        } catch (InterruptedException e) {

            throw new IOException("Interrupted while waiting for lock.", e);
        }

        try {

            final OAuth2Session session = store.load().orElse(OAuth2Session.empty());

            // An expired session still counts if a refresh token can renew it: with the token
            // present and expired, this gives true when a refresh token exists and false when it
            // doesn't.
            return session.accessToken().isPresent() && (!session.hasExpired() || session.refreshToken().isPresent());

        } finally {

            lock.release();
        }
    }

    @Override
    public void reset() throws IOException {

        try {

            lock.acquire();

        } catch (InterruptedException e) {

            throw new IOException("Interrupted while waiting for lock.", e);
        }

        try {

            // Clearing the session and resetting the underlying client happen under one lock, so
            // no token load runs between them.
            store.save(null);
            client.reset();

        } finally {

            lock.release();
        }
    }

    Optional<OAuth2Session> sessionCopy() throws IOException {

        return store.load();
    }

    public static class Builder {

        OAuth2Client.Configuration configuration;
        Client client;
        PersistentValue<OAuth2Session> store;

        public OAuth2Client.Builder configuration(OAuth2Client.Configuration configuration) {

            this.configuration = configuration;
            return this;
        }

        public OAuth2Client.Builder client(Client client) {

            this.client = client;
            return this;
        }

        public OAuth2Client.Builder store(PersistentValue<OAuth2Session> store) {

            this.store = store;
            return this;
        }

        /**
         * All three parts are required; a missing one fails here with IllegalArgumentException
         * rather than at first use.
         */
        public OAuth2Client build() {

            if (this.configuration == null) {

                throw new IllegalArgumentException("No configuration provided to OAuth2 client.");
            }

            if (this.client == null) {

                throw new IllegalArgumentException("No client provided to OAuth2 client.");
            }

            if (this.store == null) {

                throw new IllegalArgumentException("No persistent store provided to OAuth2 client.");
            }

            return new OAuth2Client(this);
        }

    }

    /**
     * With the default margin of -120, a server expires_in of 3600 becomes 3480, so the session
     * counts as expired two minutes early.
     */
    public static class Configuration {

        /**
         * The URL of the server's token endpoint.
         */
        public String hostTokenUrl = "";

        /**
         * The client identification code.
         */
        public String clientId = "";

        /**
         * Seconds added to the expiry duration received from the server. A negative
         * value makes sessions count as expired that many seconds before the server
         * expires them.
         */
        public int tokenExpirySafetyMarginInSeconds = -120;

    }
}
