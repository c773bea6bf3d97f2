/*
 * Top-level portal collection: it lists the portals the session may access and creates new
 * portals. Listing sends a single request on the collection URI. Creation goes through a builder
 * whose submit posts the builder's own fields as the body. Both map the response onto Portal
 * asynchronously.
 */
package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.AddOne;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest.GetAll;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public class Portals extends Entities
{
    @Override
    protected EntityType collectionType() {
        return EntityType.PORTAL;
    }

    public Portals(EntityClient client)
    {
        super(client);
    }

    /**
     * Lists the portals to which access is permitted.
     *
     * @return
     */
    public Promise<PagedList<Portal>> get()
    {
        // No parent token is given, unlike the owned collections, since portals are listed at top
        // level.
        return this.client()
            .getAllAs(
                new GetAll.Builder()
                    .collectionUri(collectionUri())
                    .build(),
                Portal.class);
    }

    /**
     * Returns a portal creator.
     *
     * @return
     */
    public Portal.Builder creator()
    {
        return new Creator(this);
    }

    static class Creator extends Portal.Builder
    {
        final Portals portals;

        Creator(Portals portals)
        {
            super();
            this.portals = portals;
        }

        @Override
        public Promise<Portal> submit()
        {
            // Posts the creator itself, serialized as Creator so the name set through
            // Portal.Builder forms the body, with retries allowed.
            return this.portals.client()
                .addOneAs(
                    new AddOne.Builder()
                        .collectionUri(this.portals.collectionUri())
                        .allowRetries()
                        .body(this, Creator.class)
                        .build(),
                    Portal.class);
        }
    }

}
