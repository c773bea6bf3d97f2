package se.teldetro.icoordinator.core.collection.entity;

/**
 * Entity entity identifier.
 */
public class EntityToken implements Comparable<EntityToken> {

  private final long id;
  private final String entityType;

  /**
   * The label is parsed into an EntityType only when entityType() is called, so an unknown label
   * fails there, not here.
   */
  protected EntityToken(String entityType, long id) {
    this.id = id;
    this.entityType = entityType;
  }

  public static EntityToken create(final EntityType type, long id) {
    // Tokens made here carry no label and return the enum directly, so they never go through label
    // parsing.
    return new EntityToken(null, id) {
      @Override
      public EntityType entityType() {
        return type;
      }
    };
  }

  public long id() {
    return this.id;
  }

  public EntityType entityType() {
    return EntityType.valueOfIgnoreCase(this.entityType);
  }

  /**
   * @return URI used by server, given the entity type and ID.
   */
  public String uri() {
    // For example, FILE with id 42 gives "/files/42". Types without a collection URI, such as
    // LOCK, throw UnsupportedOperationException.
    return entityType().collectionUri() + "/" + id();
  }

  /**
   * @return {@code true} if this entity token is valid (nonnull type, and positive ID), otherwise
   * {@code false}.
   */
  public boolean isValid() {
    boolean valid;
    try {
      // An unknown label throws IllegalArgumentException; create() may be given a null type.
      valid = (entityType() != null && id() > 0);
    } catch (IllegalArgumentException e) {
      valid = false;
    }
    return valid;
  }

  @Override
  public int compareTo(EntityToken other) {
    // This token sorts before null.
    if (other == null) {
      return -1;
    } else {
      // Orders first by enum declaration order, then by id.
      int val = entityType().compareTo(other.entityType());
      if (val == 0) {
        return Long.compare(id(), other.id());
      } else {
        return val;
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    // Both sides go through entityType(), so a token from create() equals a label-based token with
    // the same type and id.
    return o != null
        && o instanceof EntityToken
        && (entityType() == ((EntityToken) o).entityType())
        && (id() == ((EntityToken) o).id());
  }

  @Override
  public int hashCode() {
    // Built from the same type and id that equals compares.
    return 31 * (entityType() != null ? entityType().hashCode() : 0) + (int) (id() ^ (id() >>> 32));
  }

  @Override
  public String toString() {
    return entityType() + "#" + id();
  }

  /* package */ EntityByteStore.Key toKey() {
    // The byte store key uses the numeric type id, not the label.
    return new EntityByteStore.Key(id(), entityType().id());
  }

}
