package se.teldetro.icoordinator.core.collection;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import se.teldetro.icoordinator.core.collection.entity.EntityType;

/**
 * Permission actions are the building blocks
 * of {@link Permission permissions}.
 *
 */
public enum PermissionAction
{
    /**
     * Enables access to some entity.
     */
    ACCESS(0,
        EntityType.PORTAL,
        EntityType.WORKSPACE),

    /**
     * Enables administration of some entity.
     */
    ADMIN(1,
        EntityType.PORTAL,
        EntityType.WORKSPACE),

    /**
     * Enables granting access to some portal or workspace.
     */
    GRANT_ACCESS(2,
        EntityType.PORTAL,
        EntityType.WORKSPACE),

    /**
     * Enables granting edit access to some drive file or folder.
     */
    GRANT_EDIT(3,
        EntityType.FILE,
        EntityType.FOLDER,
        EntityType.SMART_FOLDER),

    /**
     * Enables granting read access to some drive file or folder.
     */
    GRANT_READ(4,
        EntityType.FILE,
        EntityType.FOLDER,
        EntityType.SMART_FOLDER),

    /**
     * Enables editing of some drive file or folder.
     */
    EDIT(5,
        EntityType.FILE,
        EntityType.FOLDER,
        EntityType.SMART_FOLDER),

    /**
     * Enables reading of some drive file or folder.
     */
    READ(6,
        EntityType.FILE,
        EntityType.FOLDER,
        EntityType.SMART_FOLDER);

    /** The ID of this action */
    private final int id;

    /** Which entity types that this permission is a applicable to */
    private final Collection<EntityType> validEntityTypes;

    /**
     * Sets the ID of this enum instance.
     *
     * @param id
     */
    PermissionAction(int id, EntityType... validFor)
    {
        // The id is explicit and independent of the ordinal. Reordering the constants changes the
        // ordinal and sort order, but not the id.
        this.id = id;
        // A fixed-size list view. Each action lists only a few types, so the linear contains in
        // isValidFor stays cheap.
        this.validEntityTypes = Arrays.asList(validFor);
    }

    /**
     * Returns the ID of this permission action.
     *
     * @return
     */
    public int id()
    {
        return this.id;
    }

    /**
     * Returns true or false to denote if this permission
     * action is valid for the provided entity type.
     *
     * @return
     */
    public boolean isValidFor(EntityType type)
    {
        // A null type returns false, since none of these lists holds null.
        return this.validEntityTypes
            .contains(type);
    }

    /**
     * Converts the provided string to a permission
     * action and returns that action. Will throw
     * an IllegalArgumentException if the provided
     * string is NOT associated with some action.
     *
     * @param action
     * @return
     */
    public static PermissionAction valueOfIgnoreCase(String action)
    {
        // Trims and upper-cases in Locale.ROOT, so " grant_read " gives GRANT_READ whatever the
        // default locale is. Null throws NullPointerException, and an unknown name throws
        // IllegalArgumentException from valueOf.
        return PermissionAction.valueOf(
            action.trim()
                .toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString()
    {
        // GRANT_READ prints as "grant_read". This is the form stored in builder bodies and shown
        // in error messages, while name() stays uppercase.
        return super.toString().toLowerCase(Locale.ROOT);
    }


}
