package se.teldetro.icoordinator.core.transport.auth;

/**
 * Fields are read on every token request, so later changes to a shared instance affect subsequent
 * authenticate and refresh calls.
 */
public class OAuth2Client$Configuration {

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
