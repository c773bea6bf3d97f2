/*
 * Folder form of BaseFile. refresh decodes the fetched entity as a BaseFolder. toFolder and
 * toSmartFolder convert without the entity-type check that BaseFile performs, so they never throw
 * for a mismatched type. files requests one page of children from this folder's URI plus
 * "/children", with this folder as the parent token, and decodes each child as a BaseFile.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public class BaseFolder extends BaseFile {

  public BaseFolder() {
  }

  BaseFolder(BaseFile other) {
    super(other);
  }

  @Override
  public Promise<? extends BaseFolder> refresh() {
    return client().getOneAs(new EntityRequest.GetOne.Builder().token(this).build(), BaseFolder.class);
  }

  @Override
  public RegularFolder toFolder() {
    return new RegularFolder(this);
  }

  @Override
  public SmartFolder toSmartFolder() {
    return new SmartFolder(this);
  }

  public Promise<PagedList<BaseFile>> files(OffsetLimit offsetLimit) {
    return client()
      .getManyAs(new EntityRequest.GetMany.Builder()
        .collectionUri(uri() + "/children")
        .parentToken(this)
        .offsetLimit(offsetLimit)
        .build(), BaseFile.class);
  }
}
