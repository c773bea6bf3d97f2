package se.teldetro.icoordinator.core.collection;

import se.teldetro.icoordinator.core.collection.entity.EntityRequest$AddOne$Builder;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Builder whose own fields form the request body for creating a workspace under the owner.
 */
class Workspaces$Owned$Creator extends Workspace$Builder {

  final Workspaces$Owned owned;

  Workspaces$Owned$Creator(Workspaces$Owned owned) {
    this.owned = owned;
  }

  /**
   * Posts to the owner's collection URI. The body is serialized as this creator class, so every
   * builder field set on it is sent.
   */
  @Override
  public Promise<Workspace> submit() {
    return owned
        .client()
        .addOneAs(
            new EntityRequest$AddOne$Builder()
                .parentToken(owned.owner())
                .collectionUri(owned.collectionUri())
                .allowRetries()
                .body(this, Workspaces$Owned$Creator.class)
                .build(),
            Workspace.class);
  }
}
