/*
 * Gives access to the folders of one workspace: creating a folder, paging through the children of
 * the workspace's root folder, and paging through trashed items. Each helper keeps the
 * RegularFolders it came from and uses its client and workspace to build an entity request,
 * returning a promise of the server's response.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.collection.internal.IdWrapper;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public class RegularFolders extends BaseFiles {
  @Override protected EntityType collectionType() {
    return EntityType.FOLDER;
  }

  public RegularFolders(Workspace workspace) {
    super(workspace);
  }

  public Root root() { return new Root(this); }

  public Trash trash() { return new Trash(this); }

  public Creator creator() { return new Creator(this); }

  public static class Creator extends BaseFile.Builder<Creator, RegularFolder> {
    final RegularFolders folders;

    Creator(RegularFolders folders) {
      this.folders = folders;
      // Starts with parent id 0, which submit treats as "no parent folder", so a creator used
      // without setting a parent sends the workspace as the parent token.
      parent = IdWrapper.of(0L);
    }

    @Override protected Creator self() { return this; }

    /**
     * A parent that is null or has id 0 falls back to the workspace token; any other parent is
     * sent as its own token, so parent id 42 yields the token of entity 42. The POST goes to the
     * workspace URI followed by the folder collection URI, and the body is this builder serialized
     * as a BaseFile.Builder.
     */
    @Override public Promise<RegularFolder> submit() {
      return folders.client().addOneAs(new EntityRequest.AddOne.Builder()
          .parentToken((parent == null || parent.id() == 0) ? folders.workspace() : parent.toToken())
          .collectionUri(folders.workspace().uri() + folders.collectionUri())
          .allowRetries()
          .body(this, BaseFile.Builder.class)
          .build(),
          RegularFolder.class);
    }
  }

  public static class Root {
    final RegularFolders folders;

    public Root(RegularFolders folders) {
      this.folders = folders;
    }

    /**
     * Lists the children of the workspace's root folder one page at a time, with the workspace as
     * the parent token; the offset and limit are passed through unchanged.
     */
    public Promise<PagedList<BaseFile>> files(OffsetLimit limit) {
      return folders.client().getManyAs(new EntityRequest.GetMany.Builder()
              .collectionUri(folders.workspace().uri() + ("/root-folder/children"))
              .parentToken(folders.workspace())
              .offsetLimit(limit)
              .build(),
          BaseFile.class);
    }
  }

  public static class Trash {
    final RegularFolders folders;

    public Trash(RegularFolders folders) {
      this.folders = folders;
    }

    /**
     * Pages through the workspace's trash. No parent token is set, and each item is typed as
     * BaseFile.Trashed rather than a plain BaseFile.
     */
    public Promise<PagedList<BaseFile.Trashed>> files(OffsetLimit limit) {
      return folders.client().getManyAs(new EntityRequest.GetMany.Builder()
              .collectionUri(folders.workspace().uri() + "/trash/children")
              .offsetLimit(limit)
              .build(),
          BaseFile.Trashed.class);
    }
  }
}
