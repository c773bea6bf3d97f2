/*
 * Lists permission actions, each with a fixed int id that valueOfId maps back to its constant.
 */
package se.teldetro.icoordinator.android.util.data;

public enum DataPermissionAction {

    ACCESS(0),
    ADMIN(1),
    GRANT_ACCESS(2),
    GRANT_EDIT(3),
    GRANT_READ(4),
    EDIT(5),
    READ(6);

    private final int id;

    private DataPermissionAction(final int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    /**
     * Takes a long and compares it with the widened int id; an unmatched id, such as 7, throws
     * IllegalArgumentException instead of falling back.
     */
    public static DataPermissionAction valueOfId(long id) {
        for (DataPermissionAction action : DataPermissionAction.values()) {
            if (action.id() == id) {
                return action;
            }
        }
        throw new IllegalArgumentException("No permission action with id: " + id);
    }

}
