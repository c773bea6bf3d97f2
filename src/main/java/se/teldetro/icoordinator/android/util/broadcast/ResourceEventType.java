/*
 * Maps each resource action or status to a unique broadcast action string. The manager registers
 * for these strings and parses them back on receipt.
 */
package se.teldetro.icoordinator.android.util.broadcast;

public enum ResourceEventType {

    ACTION_REFRESH("resource_event:action_refresh"),
    ACTION_REMOVE("resource_event:action_remove"),
    STATUS_NORMAL("resource_event:status_normal"),
    STATUS_UPLOADING("resource_event:status_uploading"),
    STATUS_DOWNLOADING("resource_event:status_downloading"),
    STATUS_ERROR("resource_event:status_error");

    private final String token;

    ResourceEventType(String token) {
        this.token = token;
    }

    public String token() {
        return this.token;
    }

    /**
     * Linear search over all six values by exact token match. A null or unrecognised token throws
     * IllegalArgumentException naming the token.
     */
    public static ResourceEventType parseToken(String token) {
        for (ResourceEventType resourceEventType : values()) {
            if (resourceEventType.token.equals(token)) {
                return resourceEventType;
            }
        }
        throw new IllegalArgumentException("Bad token: " + token);
    }
}
