/*
 * Models a workspace entity that belongs to a portal and hands out collections scoped to it:
 * permissions, users, files, folders and smart folders. Each accessor builds a fresh object that
 * wraps this workspace, so nothing is cached between calls. Deletion and updates go through the
 * entity client. The updater's submit sends an update request keyed by this workspace, carrying
 * whatever name was set on the builder.
 */
package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.drive.RegularFiles;
import se.teldetro.icoordinator.core.collection.drive.RegularFolders;
import se.teldetro.icoordinator.core.collection.drive.SmartFolders;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.UpdateOne;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Domain model of a workspace instance.
 *
 */
public class Workspace extends Entity
{
    private String name;
    /**
     * Holds the owning portal as read into this entity; parent() exposes it.
     */
    private Portal portal;

    @Override
    public String name()
    {
        return StringUtils.ensureString(this.name);
    }

    @Override
    public Optional<Portal> parent()
    {
        // The parent is the owning portal, so navigation through parent() moves from a workspace
        // up to its portal.
        return Optional.of(
            this.portal());
    }

    public Portal portal()
    {
        return this.portal;
    }

    public Permissions.Owned permissions()
    {
        return new Permissions.Owned(this);
    }

    public Users.Owned users()
    {
        // Uses the plain owned user collection, whereas Portal.users returns OwnedByPortal, which
        // adds portal invitations.
        return new Users.Owned(this);
    }

    public RegularFiles files()
    {
        return new RegularFiles(this);
    }

    public RegularFolders folders()
    {
        return new RegularFolders(this);
    }

    /**
     * Get smart folders for a workspace.
     *
     * @return
     */
    public SmartFolders smartFolders()
    {
        return new SmartFolders(this);
    }

    /**
     * Deletes the provided workspace instance,
     * if access is permitted.
     *
     * @return
     */
    public Promise<Void> delete()
    {
        return this.client().deleteOne(this);
    }

    /**
     * Returns an updater
     *
     * @return
     */
    public Builder updater()
    {
        // The updater starts with no name set, unlike Permission.updater, which is seeded with the
        // current actions.
        return new Updater(this);
    }

    public static abstract class Builder
    {
        private String name;

        /**
         * Sets the workspace name.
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
         * Submits the workspace creation. Note that this method is not
         * thread-safe.
         *
         * @return
         */
        public abstract Promise<Workspace> submit();
    }

    static class Updater extends Builder
    {
        final Workspace workspace;

        Updater(Workspace workspace)
        {
            super();
            this.workspace = workspace;
        }

        @Override
        public Promise<Workspace> submit()
        {
            // Sends the updater itself, serialized as Updater, as the body of an update request
            // addressed by this workspace's token, with retries allowed.
            return this.workspace.client()
                .updateOneAs(
                    new UpdateOne.Builder()
                        .token(this.workspace)
                        .allowRetries()
                        .body(this, Updater.class)
                    .build(),
                    Workspace.class);
        }
    }
}
