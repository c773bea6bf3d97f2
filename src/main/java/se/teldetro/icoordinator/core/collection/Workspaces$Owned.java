package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.entity.EntitiesOwned;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest$GetMany$Builder;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

/**
 * Workspaces belonging to one owner entity. Every request is scoped by the owner's token and
 * collection URI.
 */
public class Workspaces$Owned extends EntitiesOwned<Entity> {
  @Override
  protected EntityType collectionType() {
    return EntityType.WORKSPACE;
  }

  Workspaces$Owned(Entity owner) {
    super(owner);
  }

  /**
   * Fetches one page, sized by the given offset and limit.
   */
  public Promise<PagedList<Workspace>> get(OffsetLimit criteria) {
    return client()
        .getManyAs(
            new EntityRequest$GetMany$Builder()
                .parentToken(owner())
                .collectionUri(collectionUri())
                .offsetLimit(criteria)
                .build(),
            Workspace.class);
  }

  /**
   * Returns a fresh creator each call, so field values set on one builder never leak into another.
   */
  public Workspace$Builder creator() {
    return new Workspaces$Owned$Creator(this);
  }
}
