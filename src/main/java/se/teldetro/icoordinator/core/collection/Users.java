package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntitiesOwned;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.GetAll;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.GetMany;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.GetOne;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.collection.internal.IdWrapper;
import se.teldetro.icoordinator.core.collection.internal.Unwrapper;
import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.RequestBodyObject;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

/**
 * The entry point to the users universe of iCoordinator.
 *
 */
public class Users extends Entities
{
    @Override
    protected EntityType collectionType()
    {
        return EntityType.USER;
    }

    /**
     * Creates a new users instance working from the provided
     * entity client.
     *
     * @param client
     */
    public Users(EntityClient client)
    {
        super(client);
    }

    /**
     * Reads and returns a representation of the currently logged in user
     * entity.
     *
     * @return
     */
    public Promise<User.Extended> me()
    {
        // Targets the "/me" path given to uri(); the token is built with id -1 rather than a real
        // user id.
        return this.client()
            .getOneAs(
                new GetOne.Builder()
                    .uri(this.collectionUri() + "/me")
                    .token(this.collectionType(), -1L)
                    .build(),
                User.Extended.class);
    }

    /**
     * Reads and returns the user instance with the provided
     * ID to which access is permitted.
     *
     * @param userId
     * @return
     */
    public Promise<User.Extended> get(long userId)
    {
        // Reads one user by id as User.Extended, so the extra fields are available.
        return this.client()
            .getOneAs(
                new GetOne.Builder()
                    .token(this.collectionType(), userId)
                    .build(),
                User.Extended.class);
    }

    /**
     * Reads and returns a list of users to which access
     * is permitted. Supports paging.
     *
     * @param offsetLimit
     * @return
     */
    public Promise<PagedList<User.Extended>> get(OffsetLimit offsetLimit)
    {
        // Unlike Owned.get(), this reads only the page selected by offsetLimit.
        return this.client()
            .getManyAs(
                new GetMany.Builder()
                    .collectionUri(this.collectionUri())
                    .offsetLimit(offsetLimit)
                    .build(),
                User.Extended.class);
    }

    /**
     * Collection of users belonging to a specific owner
     * entity such as a portal or workspace.
     *
     */
    public static class Owned extends EntitiesOwned<Entity>
    {
        @Override
        protected EntityType collectionType() {
            return EntityType.USER;
        }

        /**
         * Package-private, so instances come only from code in this package, such as
         * Portal.users() and Workspace.users().
         */
        Owned(Entity owner)
        {
            super(owner);
        }

        /**
         * Unlike Permissions.Owned, there is no parent token or URI override here; the collection
         * URI comes from the base class.
         */
        public Promise<PagedList<User.Extended>> get()
        {
            return this.client()
                .getAllAs(
                    new GetAll.Builder()
                        .collectionUri(this.collectionUri())
                        .build(),
                    User.Extended.class);
        }

    }

    /**
     * Short-hand for managing users belonging to a specific
     * portal.
     *
     */
    public static class OwnedByPortal extends Owned
    {
        /**
         * Kept as Portal, not Entity, because the invitation form needs its id.
         */
        private final Portal portal;

        OwnedByPortal(Portal portal)
        {
            super(portal);
            this.portal = portal;
        }

        public PortalInvitationForm inviteToPortal()
        {
            // Each call returns a new form. The anonymous subclass reaches the client through
            // OwnedByPortal.this.
            return new PortalInvitationForm(this.portal) {

                @Override
                public Promise<Void> submit() {

                    // Posts to the fixed "/invitations" path, not under the portal's URI, so the
                    // portal is named only by the id in the body. The body is serialized as
                    // PortalInvitationForm, and the response body is discarded.
                    return OwnedByPortal.this.client().transport()
                        .enqueue(
                            new Request.Builder()
                                .url("/invitations")
                                .allowRetries()
                                .post(RequestBodyObject.of(this, PortalInvitationForm.class))
                                .build())
                        .then(Unwrapper.<Void>unwrapResponseAsVoid());
                }
            };
        }
    }

    /**
     * Carries the information need to invite some user to a
     * portal.
     *
     */
    public static abstract class PortalInvitationForm
    {
        /** Email address to the user who should be invited */
        protected String email = null;

        /** The portal ID */
        protected final IdWrapper portal;

        /**
         * The portal id is read once, here. Submit does not check that an email was set.
         */
        PortalInvitationForm(Portal portal)
        {
            this.portal = IdWrapper.of(portal.id());
        }

        public PortalInvitationForm email(String email)
        {
            // A later call replaces the earlier email.
            this.email = email;
            return this;
        }

        public abstract Promise<Void> submit();
    }
}
