package se.teldetro.icoordinator.core.collection.drive;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import se.teldetro.icoordinator.core.collection.Permissions$Owned;
import se.teldetro.icoordinator.core.collection.Workspace;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest$DeleteOne$Builder;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest$GetOne$Builder;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Common file-tree entity. Type-specific views wrap a copy of this object.
 */
public class BaseFile extends Entity {
  private String name;

  protected Workspace workspace;

  protected BaseFolder parent;

  private SharedLink sharedLink;

  private long etag;

  private boolean isTrashed;

  private List<MetaFieldValue> metaFieldValues;

  protected Lock lock;

  protected FileVersion version;

  protected String contentCreatedAt;

  protected String contentModifiedAt;

  protected long size;

  /**
   * Only FILE entities convert. Any other type throws rather than returning a mistyped view.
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
   * Shallow copy: the metaFieldValues list, parent, workspace and lock are shared with the source,
   * not duplicated.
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
    // Fills the parent's missing workspace from this file's, so the parent gains workspace context
    // on first access.
    if (parent != null) {
      if (parent.workspace == null) parent.workspace = workspace();
      return Optional.of(parent);
    }
    return Optional.empty();
  }

  @Override
  public Promise<? extends BaseFile> refresh() {
    return client().getOneAs(new EntityRequest$GetOne$Builder().token(this).build(), BaseFile.class);
  }

  public Workspace workspace() {
    return workspace;
  }

  public Optional<SharedLink> sharedLink() {
    // Re-attaches the link to this file on every call, so a link read from data always points back
    // to its file.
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
   * Collects the fields of all values into a sorted set. Values sharing one field collapse into
   * one entry, and no values give an empty set.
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

  public MetaFieldValues$Cached metaFieldsValues() {
    return new MetaFieldValues$Cached(this, metaFieldValues);
  }

  public Permissions$Owned permissions() {
    return new Permissions$Owned(this);
  }

  public SharedLinks$Owned sharedLinks() {
    SharedLinks global = new SharedLinks(client());
    return new SharedLinks$Owned(Objects.requireNonNull(global), this);
  }

  /**
   * Sends the current etag as If-Match, so the delete applies only while the file matches the
   * state last read.
   */
  public Promise<Void> delete() {
    return client()
        .deleteOne(
            new EntityRequest$DeleteOne$Builder()
                .token(this)
                .allowRetries()
                .header("If-Match", "" + etag())
                .build());
  }

  @Deprecated
  public BaseFile$Updater baseUpdater() {
    return new BaseFile$Updater(this);
  }

  public BaseFile$Updater updater() {
    return new BaseFile$Updater(this);
  }

  /**
   * Passes the client to nested entities so their own requests go through the same client as this
   * file.
   */
  @Override
  public void setClient(EntityClient client) {
    super.setClient(client);
    if (workspace != null) workspace.setClient(client);
    if (parent != null) parent.setClient(client);
    if (sharedLink != null) sharedLink.setClient(client);
    if (metaFieldValues != null) for (MetaFieldValue mfValue : metaFieldValues) mfValue.setClient(client);
  }
}
