/*
 * The collection of shared-link entities. Owned scopes it to a single file. Its creator returns a
 * builder whose submit updates that file with the chosen access type and resolves to the resulting
 * SharedLink, so creating a link is an update of its owner rather than an add to this collection.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntitiesOwned;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;

public class SharedLinks extends Entities {
  @Override protected EntityType collectionType() {
    return EntityType.SHARED_LINK;
  }

  public SharedLinks(EntityClient client) {
    super(client);
  }

  /**
   * Bound to one BaseFile owner, which is handed to EntitiesOwned and later read back through
   * owner().
   */
  public static class Owned extends EntitiesOwned<Entity> {
    final SharedLinks links;

    @Override protected EntityType collectionType() {
      return EntityType.SHARED_LINK;
    }

    Owned(SharedLinks links, BaseFile owner) {
      super(owner);
      this.links = links;
    }

    /**
     * The anonymous builder reads accessType only when submit runs, so the value set last before
     * submit is the one sent. If none is set, the body matches the one SharedLink.delete sends.
     */
    public SharedLink.Builder<SharedLink> creator() {
      return new SharedLink.Builder<SharedLink>() {
        @Override public Promise<SharedLink> submit() {
          return client().updateOneAs(new EntityRequest.UpdateOne.Builder()
                  .token(owner())
                  .allowRetries()
                  .body(new SharedLink.Wrapper(accessType), SharedLink.Wrapper.class)
                  .build(),
              SharedLink.class);
        }
      };
    }
  }

}
