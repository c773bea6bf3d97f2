/*
 * Gives access to permission entities in two ways: a top-level collection that fetches a single
 * permission by ID, and an owned collection scoped to one entity whose URI is the owner's URI plus
 * "/permissions". The owned collection lists the owner's permissions, answers whether any listed
 * permission carries a given action, and hands out a builder whose submit adds a new permission
 * under the owner. Every call returns a Promise, so results arrive asynchronously through the
 * entity client.
 */
package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntitiesOwned;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.AddOne;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.GetAll;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.GetOne;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.Promise.F;
import se.teldetro.icoordinator.core.util.async.Promise.R;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public class Permissions extends Entities
{
    @Override
    protected EntityType collectionType() {
        return EntityType.PERMISSION;
    }

    public Permissions(EntityClient client)
    {
        super(client);
    }

    /**
     * Reads and returns the permission with the provided
     * ID if access is permitted.
     *
     * @param permissionId
     * @return
     */
    public Promise<Permission> get(long permissionId)
    {
        // Identifies the permission by the collection type plus the given ID, and asks the client
        // to map the response onto Permission.
        return this.client()
            .getOneAs(
                new GetOne.Builder()
                    .token(this.collectionType(), permissionId)
                    .build(),
                Permission.class);
    }

    public static class Owned extends EntitiesOwned<Entity>
    {
        @Override
        public String collectionUri() {
            // For example, an owner URI of "/workspaces/7" gives "/workspaces/7/permissions";
            // listing and creation both use this URI.
            return this.owner().uri() + "/permissions";
        }

        public Owned(Entity entity)
        {
            super(entity);
        }

        @Override
        protected EntityType collectionType()
        {
            return EntityType.PERMISSION;
        }

        public Promise<PagedList<Permission>> get()
        {
            // Lists every permission under the owner, passing the owner as parent token along with
            // the scoped URI.
            return this.client()
                .getAllAs(
                    new GetAll.Builder()
                        .parentToken(owner())
                        .collectionUri(collectionUri())
                        .build(),
                    Permission.class);
        }

        public Promise<Boolean> may(final PermissionAction action)
        {
            // Validation happens before any request, so an invalid action throws right away
            // instead of rejecting the promise; for example, READ on a workspace fails here
            // because READ is only valid for files, folders and smart folders.
            if (!action.isValidFor(this.owner().entityType()))
            {
                throw new IllegalArgumentException(
                    "Permission action " + action + " not valid for " + this.owner());
            }

            return this.get()
                .then(new Promise.Then<PagedList<Permission>, Boolean>()
                    {
                        @Override
                        public void onFulfill(PagedList<Permission> value, F<Boolean> next, R rejector) throws Exception
                        {
                            // Fulfills with true at the first listed permission whose parsed
                            // actions include the requested one; the return keeps next from being
                            // called a second time with false.
                            for (Permission p : value.entries())
                            {
                                if (p.actions().contains(action))
                                {
                                    next.call(true);

                                    return;
                                }
                            }

                            // If we got here, no such permission exists
                            next.call(false);
                        }
                    });
        }

        /**
         * Returns a permission updater bound to the owner entity.
         *
         * @return
         */
        public Permission.Builder updater()
        {
            // Binds the builder to the owner, so addAction checks actions against the owner's
            // entity type; unlike Permission.updater, this builder starts with no actions and its
            // submit adds a new permission rather than updating one.
            return new Updater(
                this,
                this.owner());
        }

        static class Updater extends Permission.Builder
        {
            final Owned owned;

            protected Updater(Owned owned, Entity owner)
            {
                super(owner);
                this.owned = owned;
            }

            @Override
            public Promise<Permission> submit()
            {
                // Sends the builder itself, serialized as Updater, as the body of an add request
                // under the owner's permissions URI, with retries allowed.
                return this.owned.client()
                    .addOneAs(
                        new AddOne.Builder()
                            .parentToken(this.owned.owner())
                            .collectionUri(this.owned.collectionUri())
                            .allowRetries()
                            .body(this, Updater.class)
                        .build(),
                        Permission.class);
            }
        }

    }

}
