package se.teldetro.icoordinator.core.transport.auth;

import java.util.Calendar;

import se.teldetro.icoordinator.core.util.DateUtils;
import se.teldetro.icoordinator.core.util.Optional;

/**
 * A raw response from an OAuth 2.0 authentication server.
 * <p>
 * This class is used for deserialization of server data. A response is not
 * necessarily a valid {@code OAuth2Session}.
 */
public class OAuth2Response {

    private final String accessToken;
    private final String refreshToken;

    /**
     * Number of seconds since the response was generated until the token expires.
     */
    private Integer expiresIn;

    /**
     * Constructs a new OAuth2 response.
     *
     * @param accessToken  The access token retrieved from the authentication server.
     * @param expiresIn    The duration in seconds from retrieval until the access token
     *                     expires.
     * @param refreshToken The refresh token retrieved from the authentication server.
     */
    public OAuth2Response(String accessToken,
                          Integer expiresIn,
                          String refreshToken) {

        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    public Optional<String> accessToken() {

        // An empty string counts as absent. This lets expire() store "" for a missing token and
        // still read it back as absent.
        return accessToken != null && accessToken.length() > 0 ? Optional.of(accessToken) : Optional.empty();
    }

    public Optional<String> refreshToken() {

        return refreshToken != null && refreshToken.length() > 0 ? Optional.of(refreshToken) : Optional.empty();
    }

    public Optional<Integer> expiresIn() {

        return Optional.ofNullable(expiresIn);
    }

    /**
     * The expiry is measured from the moment of this call, not from when the server produced the
     * response. A null expiresIn yields an ErrorCalendar, which OAuth2Session.hasExpired treats as
     * never expired.
     */
    public Calendar expiresAt() {

        if (expiresIn == null) {

            return new DateUtils.ErrorCalendar("No expiry date in response.");

        } else {

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, expiresIn);
            return calendar;
        }
    }

    /**
     * UnwrapSessionThen calls this to apply the safety margin before the session is created.
     */
    public void setExpiresIn(int expiresIn) {

        this.expiresIn = expiresIn;
    }
}
