package se.teldetro.icoordinator.core.transport.auth;

import java.util.Calendar;

import se.teldetro.icoordinator.core.util.DateUtils;
import se.teldetro.icoordinator.core.util.Optional;

/**
 * An OAuth 2.0 session.
 * <p>
 * Use {@link #accessToken()} to check whether the session has an access
 * token. It has one when {@code Optional.isPresent()} evaluates to {@code true}.
 */
public class OAuth2Session {

    /**
     * One shared instance serves every empty session; it is immutable.
     */
    private static final OAuth2Session EMPTY = new OAuth2Session();

    private final Optional<String> accessToken;
    private final Calendar expiresAt;
    private final Optional<String> refreshToken;

    private OAuth2Session() {
        this.accessToken = Optional.empty();
        // The ErrorCalendar sentinel makes hasExpired return false for the empty session.
        this.expiresAt = new DateUtils.ErrorCalendar("Empty.");
        this.refreshToken = Optional.empty();
    }

    private OAuth2Session(OAuth2Response response) {

        this.accessToken = response.accessToken();
        this.expiresAt = response.expiresAt();
        this.refreshToken = response.refreshToken();
    }

    /**
     * Creates a session from the provided OAuth2 response.
     * <p>
     * The refresh token, if not present in {@code response}, defaults to the
     * provided {@code fallbackRefreshToken}.
     * </p>
     * <p>
     * The {@code fallbackRefreshToken} could be {@code null}.
     *
     * @param response             An OAuth 2.0 session response.
     * @param fallbackRefreshToken The fallback refresh token to use in place
     *                             of {@code response.refreshToken()}.
     * @return A session built from {@code response}.
     */
    public static OAuth2Session create(OAuth2Response response, String fallbackRefreshToken) {

        // The response is rebuilt only when it lacks a refresh token. A null fallback leaves the
        // refresh token absent.
        if (!response.refreshToken().isPresent()) {

            response = new OAuth2Response(response.accessToken().orElse(null),
                    response.expiresIn().orElse(null),
                    fallbackRefreshToken);
        }

        return create(response);
    }

    public static OAuth2Session create(OAuth2Response response) {

        return new OAuth2Session(response);
    }

    public static OAuth2Session empty() {
        return EMPTY;
    }

    public Optional<String> accessToken() {
        return accessToken;
    }

    public Calendar expiresAt() {
        return expiresAt;
    }

    public boolean hasExpired() {

        // Without a known expiry a session never expires by time. It can then be renewed only
        // after expire() is called.
        return expiresAt instanceof DateUtils.ErrorCalendar ? false : Calendar.getInstance().after(expiresAt());
    }

    /**
     * Refresh token. The refresh token is used when requesting new access tokens from the
     * authorization server.
     */
    public Optional<String> refreshToken() {
        return refreshToken;
    }

    /**
     * Returns a copy of this session that has already expired, keeping its tokens.
     */
    public OAuth2Session expire() {

        // An expiry of -10 seconds lies in the past, so hasExpired is true at once. Absent tokens
        // become "", which OAuth2Response reads back as absent.
        return new OAuth2Session(new OAuth2Response(accessToken().orElse(""),
                -10,
                refreshToken().orElse("")));
    }
}
