package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest$GetOne$Builder;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Workspace collection reached without an owner; single workspaces are fetched by numeric id.
 */
public class Workspaces extends Entities {
  @Override
  protected EntityType collectionType() {
    return EntityType.WORKSPACE;
  }

  public Workspaces(EntityClient client) {
    super(client);
  }

  /**
   * The request token is built from WORKSPACE and the id, so only workspace entities can be
   * addressed here.
   */
  public Promise<Workspace> get(long id) {
    return client()
        .getOneAs(
            new EntityRequest$GetOne$Builder().token(collectionType(), id).build(), Workspace.class);
  }
}
