/*
 * Reads and creates workspaces through the shared EntityClient. The top-level Workspaces fetches
 * one workspace by its WORKSPACE type and id. The nested Owned collection scopes requests to an
 * owning entity, paging through that owner's workspaces and creating new ones. A creation starts
 * with creator(), which returns a Creator builder tied to this Owned instance, so its submit can
 * reach the owner's client, parent token and collection URI.
 */
package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.collection.entity.EntitiesOwned;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public class Workspaces extends Entities {
  @Override
  protected EntityType collectionType() {
    return EntityType.WORKSPACE;
  }

  public Workspaces(EntityClient client) {
    super(client);
  }

  public Promise<Workspace> get(long id) {
    return client()
        .getOneAs(
            new EntityRequest.GetOne.Builder().token(collectionType(), id).build(), Workspace.class);
  }

  public static class Owned extends EntitiesOwned<Entity> {
    @Override
    protected EntityType collectionType() {
      return EntityType.WORKSPACE;
    }

    Owned(Entity owner) {
      super(owner);
    }

    /**
     * The owner is sent as parent token alongside the owner's collection URI, and the requested
     * offset and limit pick the page; each item is decoded as a Workspace.
     */
    public Promise<PagedList<Workspace>> get(OffsetLimit criteria) {
      return client()
          .getManyAs(
              new EntityRequest.GetMany.Builder()
                  .parentToken(owner())
                  .collectionUri(collectionUri())
                  .offsetLimit(criteria)
                  .build(),
              Workspace.class);
    }

    public Workspace.Builder creator() {
      return new Workspaces.Owned.Creator(this);
    }

    static class Creator extends Workspace.Builder {

      /**
       * Kept so submit can reach the owning collection's client, owner and collection URI; the
       * builder itself carries no owner.
       */
      final Workspaces.Owned owned;

      Creator(Workspaces.Owned owned) {
        this.owned = owned;
      }

      @Override
      public Promise<Workspace> submit() {
        // The Creator itself becomes the request body, serialized as Workspaces.Owned.Creator, and
        // the server's reply is decoded into a new Workspace.
        return owned
            .client()
            .addOneAs(
                new EntityRequest.AddOne.Builder()
                    .parentToken(owned.owner())
                    .collectionUri(owned.collectionUri())
                    .allowRetries()
                    .body(this, Workspaces.Owned.Creator.class)
                    .build(),
                Workspace.class);
      }
    }
  }
}
