/*
 * Failure raised by the OAuth 2.0 code; the cause form always uses the fixed message "Failed to
 * authenticate."
 */
package se.teldetro.icoordinator.core.transport.auth;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(Throwable cause) {
        super("Failed to authenticate.", cause);
    }
}
