package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.internal.IdWrapper;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Optional new name and parent used when restoring a trashed item.
 */
public abstract class BaseFile$Trashed$RestoreForm {
  protected String name;

  protected IdWrapper parent;

  public BaseFile$Trashed$RestoreForm name(String name) {
    this.name = name;
    return this;
  }

  /**
   * Only the folder's id is kept. A null folder throws.
   */
  public BaseFile$Trashed$RestoreForm parent(RegularFolder folder) {
    parent = IdWrapper.of(folder.id());
    return this;
  }

  public abstract Promise<BaseFile> submit();
}
