/*
 * Immutable username and password pair, fixed in the constructor; neither value is checked for
 * null here.
 */
package se.teldetro.icoordinator.core.transport.auth.util;

/**
 * Credentials for the password grant.
 */
public final class UsernamePassword {

    private final String username;
    private final String password;

    public UsernamePassword(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String username() {
        return username;
    }

    public String password() {
        return password;
    }

}
