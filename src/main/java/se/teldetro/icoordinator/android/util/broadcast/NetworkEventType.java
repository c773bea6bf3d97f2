/*
 * Each network event type maps to a unique broadcast action string.
 */
package se.teldetro.icoordinator.android.util.broadcast;

public enum NetworkEventType {

    STATUS_OFFLINE("network_event:offline"),
    STATUS_ONLINE("network_event:online");

    private final String token;

    NetworkEventType(String token) {
        this.token = token;
    }

    public String token() {
        return token;
    }

    /**
     * Linear search by token. An unknown token, or null, throws IllegalArgumentException instead
     * of returning null.
     */
    public static NetworkEventType parseToken(String token) {
        for (NetworkEventType networkEventType : values()) {
            if (networkEventType.token.equals(token)) {
                return networkEventType;
            }
        }
        throw new IllegalArgumentException("Bad token: " + token);
    }
}
