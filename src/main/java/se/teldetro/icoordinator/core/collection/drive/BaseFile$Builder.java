package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.collection.internal.IdWrapper;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

/** Use subclass instead. */
public abstract class BaseFile$Builder<Self extends BaseFile$Builder<?, C>, C extends BaseFile> {
  /**
   * Unset fields stay null.
   */
  protected String name = null;

  protected IdWrapper parent = null;

  public Self name(String name) {
    this.name = name;
    return self();
  }

  /**
   * Sets an explicit nil parent, as opposed to leaving parent unset at null.
   */
  public Self orphan() {
    this.parent = IdWrapper.nil();
    return self();
  }

  /**
   * Rejects any token that is not a FOLDER. An empty Optional passes and is wrapped as-is.
   */
  public Self parent(Optional<EntityToken> optionalToken) {
    if (optionalToken.isPresent() && !optionalToken.get().entityType().equals(EntityType.FOLDER))
      throw new IllegalArgumentException(
          "Not a folder: " + optionalToken.get());
    this.parent = IdWrapper.of(optionalToken);
    return self();
  }

  /**
   * A null folder becomes an empty Optional, not an error.
   */
  public Self parent(EntityToken folder) {
    return parent(Optional.ofNullable(folder));
  }

  /**
   * Lets the shared setters return the concrete subclass for chaining.
   */
  protected abstract Self self();

  public abstract Promise<C> submit();
}
