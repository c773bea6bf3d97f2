/*
 * Creates smart folders within a workspace. The creator sends an add request under the workspace's
 * smart-folder collection URI and resolves to a SmartFolder.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;

public class SmartFolders extends BaseFiles {
  @Override protected EntityType collectionType() {
    return EntityType.SMART_FOLDER;
  }

  public SmartFolders(Workspace workspace) {
    super(workspace);
  }

  public Creator creator() { return new Creator(this); }

  public static class Creator extends BaseFile.Builder<Creator, SmartFolder> {
    final SmartFolders folders;

    /**
     * Unlike the regular-folder creator, the parent is not preset here, so it stays null unless
     * the caller sets it; submit treats that the same as parent id 0.
     */
    Creator(SmartFolders folders) {
      this.folders = folders;
    }

    @Override protected Creator self() { return this; }

    /**
     * A null parent or parent id 0 falls back to the workspace token. The URI is the workspace URI
     * plus this collection's URI, and the builder itself is the body.
     */
    @Override public Promise<SmartFolder> submit() {
      return folders.client().addOneAs(new EntityRequest.AddOne.Builder()
          .parentToken((parent == null || parent.id() == 0) ? folders.workspace() : parent.toToken())
          .collectionUri(folders.workspace().uri() + folders.collectionUri())
          .allowRetries()
          .body(this, BaseFile.Builder.class)
          .build(),
          SmartFolder.class);
    }
  }
}
