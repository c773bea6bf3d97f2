/*
 * Holds the fields of any drive item (file, folder or smart folder) and turns it into a typed view
 * after checking its entity type. Several accessors fill in context on nested objects before
 * returning them: parent() gives the parent this item's workspace when it has none, sharedLink()
 * sets the link's owner, and setClient passes the client down to nested entities. Writes are
 * conditional on the etag: delete and Updater.submit send it as an If-Match header, and force()
 * drops it for an update. A Trashed item deletes through its "/trash" URI and is restored by
 * posting a RestoreForm to its own URI. The Builder uses a self type, so chained setters return
 * the concrete subclass.
 */
package se.teldetro.icoordinator.core.collection.drive;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import se.teldetro.icoordinator.core.collection.Permissions;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.collection.internal.IdWrapper;

public class BaseFile extends Entity {
  private String name;

  protected Workspace workspace;

  protected BaseFolder parent;

  private SharedLink sharedLink;

  /**
   * Version tag sent as the HTTP If-Match value by delete and by a non-forced Updater; the long is
   * turned into text, so 42 is sent as "42".
   */
  private long etag;

  private boolean isTrashed;

  private List<MetaFieldValue> metaFieldValues;

  protected Lock lock;

  protected FileVersion version;

  protected String contentCreatedAt;

  protected String contentModifiedAt;

  protected long size;

  /**
   * Throws IllegalStateException unless the entity type is FILE; otherwise builds a RegularFile
   * from this object.
   */
  public RegularFile toRegularFile() {
    if (entityType() != EntityType.FILE) {
      throw new IllegalStateException("Not a file.");
    } else {
      return new RegularFile(this);
    }
  }

  public RegularFolder toFolder() {
    if (entityType() != EntityType.FOLDER) {
      throw new IllegalStateException("Not a folder.");
    } else {
      return new RegularFolder(this);
    }
  }

  public SmartFolder toSmartFolder() {
    if (entityType() != EntityType.SMART_FOLDER) {
      throw new IllegalStateException("Not a smart folder.");
    }
    return new SmartFolder(this);
  }

  public BaseFile() {}

  /**
   * Only references are copied, so the workspace, parent, shared link, lock, version and
   * metaFieldValues list are the same objects in both instances, and a change made through one
   * view shows in the other.
   */
  BaseFile(BaseFile other) {
    super(other);

    this.name = other.name;
    this.workspace = other.workspace;
    this.parent = other.parent;
    this.sharedLink = other.sharedLink;
    this.etag = other.etag;
    this.isTrashed = other.isTrashed;
    this.metaFieldValues = other.metaFieldValues;

    this.lock = other.lock;
    this.version = other.version;
    this.contentCreatedAt = other.contentCreatedAt;
    this.contentModifiedAt = other.contentModifiedAt;
    this.size = other.size;
  }

  @Override
  public String name() {
    return StringUtils.ensureString(name);
  }

  @Override
  public Optional<BaseFolder> parent() {
    if (parent != null) {
      // Gives a parent that has no workspace this file's workspace. This changes the shared parent
      // object itself, not a copy.
      if (parent.workspace == null) parent.workspace = workspace();
      return Optional.of(parent);
    }
    return Optional.empty();
  }

  @Override
  public Promise<? extends BaseFile> refresh() {
    return client().getOneAs(new EntityRequest.GetOne.Builder().token(this).build(), BaseFile.class);
  }

  public Workspace workspace() {
    return workspace;
  }

  public Optional<SharedLink> sharedLink() {
    // The owner is set again on every call, so the link returned always points back to this file.
    if (sharedLink != null) sharedLink.setOwner(this);
    return Optional.ofNullable(sharedLink);
  }

  public long etag() {
    return this.etag;
  }

  public boolean isTrashed() {
    return this.isTrashed;
  }

  /**
   * A new TreeSet is built on each call, so the result is a detached snapshot. Meta fields that
   * compare equal collapse into one entry, and the set is ordered by MetaField's natural ordering.
   * When no values were loaded, the result is an empty set.
   */
  public Set<MetaField> metaFields() {
    TreeSet<MetaField> cache = new TreeSet<>();
    if (metaFieldValues != null) {
      for (MetaFieldValue mfValue : metaFieldValues) {
        cache.add(mfValue.metaField());
      }
    }
    return cache;
  }

  public MetaFieldValues.Cached metaFieldsValues() {
    return new MetaFieldValues.Cached(this, metaFieldValues);
  }

  public Permissions.Owned permissions() {
    return new Permissions.Owned(this);
  }

  public SharedLinks.Owned sharedLinks() {
    SharedLinks global = new SharedLinks(client());
    return new SharedLinks.Owned(Objects.requireNonNull(global), this);
  }

  /**
   * This is a conditional delete: the current etag goes in If-Match.
   */
  public Promise<Void> delete() {
    return client()
        .deleteOne(
            new EntityRequest.DeleteOne.Builder()
                .token(this)
                .allowRetries()
                .header("If-Match", "" + etag())
                .build());
  }

  /**
   * Behaves exactly like updater().
   */
  @Deprecated
  public BaseFile.Updater baseUpdater() {
    return new BaseFile.Updater(this);
  }

  public BaseFile.Updater updater() {
    return new BaseFile.Updater(this);
  }

  @Override
  public void setClient(EntityClient client) {
    super.setClient(client);
    if (workspace != null) workspace.setClient(client);
    if (parent != null) parent.setClient(client);
    if (sharedLink != null) sharedLink.setClient(client);
    if (metaFieldValues != null) for (MetaFieldValue mfValue : metaFieldValues) mfValue.setClient(client);
  }

  /** Use subclass instead. */
  public static abstract class Builder<Self extends BaseFile.Builder<?, C>, C extends BaseFile> {
    protected String name = null;

    /**
     * Stays null until orphan() or parent() is called. orphan() stores IdWrapper.nil() instead.
     */
    protected IdWrapper parent = null;

    public Self name(String name) {
      this.name = name;
      return self();
    }

    public Self orphan() {
      this.parent = IdWrapper.nil();
      return self();
    }

    public Self parent(Optional<EntityToken> optionalToken) {
      // A present token must be of type FOLDER, otherwise an IllegalArgumentException is thrown;
      // this rejects SMART_FOLDER tokens as well. An empty Optional passes the check and goes to
      // IdWrapper.of.
      if (optionalToken.isPresent() && !optionalToken.get().entityType().equals(EntityType.FOLDER))
        throw new IllegalArgumentException(
            "Not a folder: " + optionalToken.get());
      this.parent = IdWrapper.of(optionalToken);
      return self();
    }

    public Self parent(EntityToken folder) {
      // A null folder becomes an empty Optional, so it takes the same path as
      // parent(Optional.empty()).
      return parent(Optional.ofNullable(folder));
    }

    protected abstract Self self();

    public abstract Promise<C> submit();
  }

  public static class Trashed extends BaseFile {
    @Override
    public Promise<Void> delete() {
      // Targets the item's "/trash" URI and, unlike BaseFile.delete, sends no If-Match header.
      return client()
          .deleteOne(new EntityRequest.DeleteOne.Builder().token(this).uri(uri() + "/trash").allowRetries().build());
    }

    public BaseFile.Trashed.RestoreForm restorer() {
      // The anonymous form posts itself, serialized as RestoreForm, to this trashed item's URI.
      // The reply is decoded as a BaseFile.
      return new BaseFile.Trashed.RestoreForm() {
        @Override
        public Promise<BaseFile> submit() {
          return BaseFile.Trashed.this.client()
            .addOneAs(new EntityRequest.AddOne.Builder()
              .collectionUri(BaseFile.Trashed.this.uri())
              .allowRetries()
              .body(this, BaseFile.Trashed.RestoreForm.class)
              .build(), BaseFile.class);
        }
      };
    }

    public static abstract class RestoreForm {
      protected String name;

      protected IdWrapper parent;

      public BaseFile.Trashed.RestoreForm name(String name) {
        this.name = name;
        return this;
      }

      public BaseFile.Trashed.RestoreForm parent(RegularFolder folder) {
        // Only the folder's id is kept. A null folder throws a NullPointerException here.
        parent = IdWrapper.of(folder.id());
        return this;
      }

      public abstract Promise<BaseFile> submit();
    }
  }

  public static class Updater extends BaseFile.Builder<BaseFile.Updater, BaseFile> {
    final BaseFile file;

    /**
     * Set by force(); when true, submit leaves out the If-Match header.
     */
    private boolean isForcing = false;

    Updater(BaseFile file) {
      this.file = file;
    }

    @Override
    protected BaseFile.Updater self() {
      return this;
    }

    public BaseFile.Updater force() {
      this.isForcing = true;
      return this;
    }

    @Override
    public Promise<BaseFile> submit() {
      // The body is serialized using the runtime class of self(), which is Updater.
      EntityRequest.UpdateOne.Builder requestBuilder = new EntityRequest.UpdateOne.Builder()
        .token(file)
        .allowRetries()
        .body(this, self().getClass());
      // Unless forced, the update carries the etag this file was loaded with, so the request is
      // conditional on that version.
      if (!isForcing) requestBuilder.header("If-Match", "" + file.etag());
      return file.client().updateOneAs(requestBuilder.build(), BaseFile.class);
    }
  }
}
