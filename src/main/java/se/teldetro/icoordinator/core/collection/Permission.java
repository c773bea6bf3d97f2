package se.teldetro.icoordinator.core.collection;

import java.util.Set;
import java.util.TreeSet;

import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.UpdateOne;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.collection.internal.MediaValueUtils;
import se.teldetro.icoordinator.core.collection.internal.NameWrapper;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.media.MediaValue;

/**
 * Domain model of a resource permission.
 *
 */
public class Permission extends Entity
{
    /**
     * Filled from response data; nothing in this class assigns these fields. Actions stay raw
     * strings and are parsed again on each call to actions().
     */
    private Set<String>     actions;
    private MediaValue      grantTo;
    private MediaValue      resource;

    @Override
    public String name()
    {
        // The permission's name is the name of the subject it grants access to, not the name of
        // the resource.
        return StringUtils.ensureString(
            grantTo.<NameWrapper>convert(NameWrapper.class).name());
    }

    @Override
    public Optional<Entity> parent()
    {
        // The parent is the resource. The cast throws ClassCastException if the resolved token is
        // not an Entity.
        return Optional.of(
            (Entity) this.resourceAs(Entity.class));
    }

    /**
     * Resolves and returns the resource of this permission.
     *
     * @param as
     * @return
     */
    public <E extends EntityToken> EntityToken resourceAs(Class<E> as)
    {
        // Resolved on every call; the result is not cached.
        return MediaValueUtils.convertValueToEntityType(this, this.resource, as);
    }

    /**
     * Resolves and returns the subject to which this permission
     * grants access.
     *
     * @param as
     * @return
     */
    public <E extends EntityToken> E grantToAs(Class<E> as)
    {
        return as.cast(MediaValueUtils.convertValueToEntityType(this, this.grantTo, as));
    }

    /**
     * Returns the actions that this permissions entails.
     *
     * @return
     */
    public Set<PermissionAction> actions()
    {
        // TreeSet orders by enum declaration order and collapses duplicates, so "read" and "READ"
        // yield a single READ. A string matching no constant throws IllegalArgumentException.
        TreeSet<PermissionAction> out = new TreeSet<>();
        for (String action : this.actions)
        {
            out.add(
                PermissionAction.valueOfIgnoreCase(action));
        }

        return out;
    }

    /**
     * Deletes the permission if the current session
     * has that right.
     *
     * @return
     */
    public Promise<Void> delete()
    {
        return this.client().deleteOne(this);
    }

    public Builder updater()
    {
        // The entity must be passed in before actions are copied, because addAction checks each
        // one against that entity's type. A current action not valid for it throws here.
        Builder out = new Updater(
            this,
            this.parent().orElse(null));

        // Seeding with the current actions means submit sends the full set, so callers only add or
        // remove the difference.
        for (PermissionAction action : this.actions())
        {
            out.addAction(action);
        }

        return out;
    }

    /**
     * Actions are kept as the lowercase strings from PermissionAction.toString(), so the set sorts
     * alphabetically rather than by declaration order. The entity is transient, so serializers
     * that honour the modifier leave it out of the request body.
     */
    public static abstract class Builder
    {
        /** Who to grant the permission to */
        protected Role grantTo;

        /** The actions that this permission will entail */
        protected final TreeSet<String> actions;

        /** The entity on which the permission granted applies */
        protected final transient Entity entity;

        /**
         * Creates a new permission builder.
         *
         * @param entity    The entity on which the permission applies
         */
        protected Builder(Entity entity)
        {
            this.actions = new TreeSet<>();
            this.entity = entity;
        }

        /**
         *
         * @param user  The user to grant the permission to
         * @return
         */
        public Builder grantTo(User user)
        {
            // Only the last call counts. The subject is recorded by type label and id, not as the
            // user object.
            this.grantTo = new Role(
                user.entityType().label(),
                user.id());
            return this;
        }

        /**
         * Adds a permission action to this builder. Will throw
         * an exception if the action is not valid for the target
         * entity.
         *
         * @param action
         * @return
         */
        public Builder addAction(PermissionAction action)
        {
            // Checking here makes an invalid action fail at once with IllegalArgumentException
            // instead of at submit.
            if (!action.isValidFor(this.entity.entityType()))
            {
                throw new IllegalArgumentException(
                    "The permission action " + action + " isn't valid for " + this.entity + ".");
            }

            // Stored as "grant_edit" for GRANT_EDIT, a form that valueOfIgnoreCase accepts back.
            this.actions.add(action.toString());
            return this;
        }

        /**
         * Removes a permission action from this builder.
         *
         * @param action
         * @return
         */
        public Builder removeAction(PermissionAction action)
        {
            // Removing an absent action is a no-op and is not checked against the entity.
            this.actions.remove(action.toString());
            return this;
        }

        /**
         * Submits the permission creation (or update). To know which, read
         * the documentation of the method producing the builder.
         *
         * @return
         */
        public abstract Promise<Permission> submit();
    }

    /**
     * Identifies a grantee by entity type label and id.
     */
    public static class Role
    {
        private final String entityType;
        private final Long entityId;

        public Role(String entityType, long entityId)
        {
            this.entityType = entityType;
            this.entityId = entityId;
        }

        public String entityType()
        {
            return this.entityType;
        }

        public Long entityId()
        {
            return this.entityId;
        }
    }

    static class Updater extends Builder
    {
        final Permission permission;

        protected Updater(Permission permission, Entity entity)
        {
            super(entity);
            this.permission = permission;
        }

        @Override
        public Promise<Permission> submit() {

            // Updates the existing permission in place. The body is this builder serialized as
            // Updater.
            return this.permission.client()
                .updateOneAs(
                    new UpdateOne.Builder()
                        .token(this.permission)
                        .allowRetries()
                        .body(this, Updater.class)
                    .build(),
                    Permission.class);
        }
    }
}
