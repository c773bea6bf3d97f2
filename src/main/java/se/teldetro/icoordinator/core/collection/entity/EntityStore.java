package se.teldetro.icoordinator.core.collection.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.collection.ImmutableList;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaException;

/**
 * iCoordinate default entity byte buffer store implementation.
 */
public class EntityStore {

  private final MediaConverter converter;
  private final EntityByteStore store;

  /**
   * Create new entity byte buffer store implementation.
   *
   * @param converter
   *     Implementation of media converter to use when serialising entities.
   * @param store
   *     Entity store to use.
   */
  public EntityStore(MediaConverter converter, EntityByteStore store) {
    this.converter = converter;
    this.store = store;
  }

  /**
   * Put a single entity.
   *
   * @param entity
   *     Entity object to put.
   * @param type
   *     Type to use for marshalling.
   * @throws IOException
   *     If this operation fails.
   */
  public void putOne(Entity entity, Class<? extends Entity> type) throws IOException {
    // Encoding and storing happen under this object's monitor, so concurrent puts and gets on one
    // EntityStore do not interleave.
    synchronized (this) {
      this.store.putOne(createEntryFrom(entity, type));
    }
  }

  private EntityByteStore.Entry createEntryFrom(Entity entity, Class<? extends Entity> type)
      throws IOException {
    Optional<? extends Entity> parentOpt = entity.parent();
    // A root entity with no parent is stored with a null parent key. getManyByParent(null, ...)
    // passes the same null key on to the byte store.
    EntityByteStore.Key parentKey = parentOpt.isPresent() ? parentOpt.get().toKey() : null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The entity is encoded into memory before anything is written, so an encoding failure stores
    // nothing for this entity.
    this.converter.encode(entity, type, out);
    return new EntityByteStore.Entry(entity.toKey(), parentKey, out.toByteArray());
  }

  /**
   * Put many entities of the same type in one go.
   *
   * @param entities
   *     List of entities to put.
   * @param type
   *     Type to use for marshalling.
   * @throws IOException
   *     If this operation fails.
   */
  public void putMany(PagedList<? extends Entity> entities, Class<? extends Entity> type)
      throws IOException {
    synchronized (this) {
      ImmutableList<? extends Entity> list = entities.entries();
      // Every entity is encoded before the single putMany call. If one fails with IOException,
      // none of the batch is handed to the store.
      EntityByteStore.Entry[] bytes = new EntityByteStore.Entry[list.size()];
      for (int i = 0; i < list.size(); i++) {
        bytes[i] = createEntryFrom(list.get(i), type);
      }
      this.store.putMany(bytes);
    }
  }

  /**
   * Get a single entity.
   *
   * @param token
   *     Entity token identifying the target entity.
   * @param type
   *     Type to use for marshalling.
   * @return The target entity, if it's present in the database, otherwise an empty optional.
   * @throws MediaException
   *     If the operation fails.
   */
  public <E extends Entity> Optional<E> getOne(EntityToken token, Class<E> type)
      throws MediaException {
    synchronized (this) {
      Optional<EntityByteStore.Entry> entry = this.store.getOne(token.toKey());
      if (entry.isPresent()) {
        // A stored entry that cannot be decoded raises MediaException instead of producing an
        // empty result.
        return Optional.of(this.converter.decode(entry.get().toInputStream(), type));
      } else {
        return Optional.empty();
      }
    }
  }

  /**
   * Get a list of all objects with optional paging and limit parameters.
   *
   * @param offsetLimit
   *     Offset limiter.
   * @param type
   *     Type to use for marshalling.
   * @return A paged list of the data stored here, if any.
   * @throws MediaException
   *     If the operation fails.
   */
  public <E extends Entity> PagedList<E> getMany(OffsetLimit offsetLimit, Class<E> type)
      throws MediaException {
    synchronized (this) {
      // Resolve types and get entries.
      Collection<Long> types = typesFrom(EntityType.valuesOfClass(type));
      PagedList<EntityByteStore.Entry> entries = this.store.getMany(types, offsetLimit);
      return toPagedListOfEntities(entries, type);
    }
  }

  private Collection<Long> typesFrom(EntityType[] types) {
    ArrayList<Long> typeIds = new ArrayList<>();
    for (EntityType entry : types) {
      typeIds.add(entry.id());
    }
    return typeIds;
  }

  private <E extends Entity> PagedList<E> toPagedListOfEntities(PagedList<EntityByteStore.Entry> byteStoreList,
                                                                Class<E> type)
      throws MediaException {
    ArrayList<E> decoded = new ArrayList<>(byteStoreList.entries().size());
    for (EntityByteStore.Entry entry : byteStoreList) {
      decoded.add(this.converter.decode(entry.toInputStream(), type));
    }
    // The paging position and hasMore flag are kept from the byte store, so callers can continue
    // from nextOffset.
    return new PagedList<>(decoded, byteStoreList.nextOffset(), byteStoreList.hasMore());
  }

  /**
   * Get a list of objects by parent.
   *
   * @param offsetLimit
   *     Offset limiter.
   * @param type
   *     Type to use for marshalling.
   * @param parent
   *     Parent to get children for, or {@code null}.
   * @return A paged list of the data stored here, if any.
   * @throws MediaException
   *     If the operation fails.
   */
  public <E extends Entity> PagedList<E> getManyByParent(EntityToken parent,
                                                         OffsetLimit offsetLimit,
                                                         Class<E> type)
      throws MediaException {
    synchronized (this) {
      // Resolve types and get entries.
      Collection<Long> types = typesFrom(EntityType.valuesOfClass(type));
      PagedList<EntityByteStore.Entry> entries = this.store.getManyByParent(
          parent != null ? parent.toKey() : null,
          types,
          offsetLimit);
      return toPagedListOfEntities(entries, type);
    }
  }

  /**
   * Delete an entity by ID.
   *
   * @param entityToken
   *     Entity token identifying the target entity.
   */
  public void deleteOne(EntityToken entityToken) {
    synchronized (this) {
      this.store.deleteOne(entityToken.toKey());
    }
  }

  /**
   * Remove all entities from storage.
   */
  public void deleteAll() {
    this.store.deleteAll();
  }

}
