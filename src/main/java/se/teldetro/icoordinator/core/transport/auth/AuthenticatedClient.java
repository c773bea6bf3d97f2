package se.teldetro.icoordinator.core.transport.auth;

import java.io.IOException;

import se.teldetro.icoordinator.core.transport.Client;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * A {@code Client} with authentication functionality. Enables
 * authentication with the server using basic credentials {@code C},
 * or enables resuming a previous authenticated session.
 *
 * @param <C> The type of credentials required to authenticate.
 */
public interface AuthenticatedClient<C> extends Client {

    /**
     * Initiate a new authenticated session.
     *
     * @param credentials The credentials to authenticate with.
     * @return <p>
     * On success, a promise fulfilled with this client on success.
     * </p>
     * <p>
     * On failure, a promise rejected with an {@link AuthenticationException}
     * if the credentials were invalid. Rejected with some other
     * {@link Throwable} if there was a host error.
     * </p>
     */
    Promise<Client> authenticate( C credentials );

    /**
     * Validate and refresh an existing authenticated session.
     *
     * @return <p>
     * On success, a promise fulfilled with this client on success.
     * </p>
     * <p>
     * On failure, a promise rejected with an {@link AuthenticationException}
     * if the credentials were invalid or no authentication was
     * available. Rejected with some other {@link Throwable}
     * if there was a host error.
     * </p>
     */
    Promise<Client> refresh();

    /**
     * If this client has been authenticated.
     *
     * @return {@code true} if authenticated, otherwise {@code false}.
     */
    boolean isAuthenticated() throws IOException;

    /**
     * Resets the client to an unauthenticated state.
     */
    @Override
    void reset() throws IOException;

    /**
     * In OAuth2Client this sends the request with the stored access token and refreshes an expired
     * session first. A rejection with AuthenticationException means no session could be loaded or
     * the server answered 401.
     */
    @Override
    Promise<Response> enqueue( Request request );
}
