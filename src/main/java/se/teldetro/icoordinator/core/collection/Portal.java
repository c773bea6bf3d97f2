package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.drive.MetaFields;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Domain model of a portal entity.
 *
 */
public class Portal extends Entity
{
    private String name;

    /**
     * Creates a new portal entity.
     */
    public Portal() { }

    @Override
    public String name()
    {
        return StringUtils.ensureString(this.name);
    }

    /**
     *  Returns a list of permissions, if access is allowed.
     *
     * @return
     */
    public Permissions.Owned permissions()
    {
        // Each call builds a new collection view; nothing is cached.
        return new Permissions.Owned(this);
    }

    /**
     * Returns a list of users, if access is allowed.
     *
     * @return
     */
    public Users.Owned users()
    {
        // Returns OwnedByPortal, so callers can cast to reach inviteToPortal(); the declared type
        // is the plain Owned.
        return new Users.OwnedByPortal(this);
    }

    /**
     * Returns a list of workspaces, if access is allowed.
     *
     * @return
     */
    public Workspaces.Owned workspaces()
    {
        return new Workspaces.Owned(this);
    }

    /**
     * Returns an instance of MetaFields, if access is allowed.
     *
     * @return
     */
    public MetaFields.Owned metaFields()
    {
        return new MetaFields.Owned(this);
    }

    /**
     * The name is private and has no getter. It reaches the server only when the submitting
     * subclass is serialized. No value is checked, so null is allowed.
     */
    public static abstract class Builder
    {
        private String name;

        /**
         * Sets the portal name.
         *
         * @param name
         * @return
         */
        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        /**
         * Submits the portal creation.
         *
         * @return
         */
        public abstract Promise<Portal> submit();
    }
}
