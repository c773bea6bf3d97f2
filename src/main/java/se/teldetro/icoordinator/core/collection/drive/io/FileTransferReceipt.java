/*
 * Holds the outcome of a file transfer: optional file and parent-folder tokens, the transfer's
 * tags, and the resulting file if one is known. The Builder collects raw ids, and the constructor
 * turns them into typed entity tokens, so callers only ever see tokens.
 */
package se.teldetro.icoordinator.core.collection.drive.io;

import se.teldetro.icoordinator.core.collection.drive.RegularFile;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.ObjectUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.collection.StringArrayMap;

public class FileTransferReceipt {
  public static class Builder {
    /**
     * Every Builder field starts empty, so a receipt built with no setters has no tokens, no tags
     * and no file.
     */
    Optional<Long> id = Optional.empty();
    Optional<Long> parentId = Optional.empty();
    StringArrayMap tags = StringArrayMap.empty();
    Optional<RegularFile> file = Optional.empty();

    /**
     * Rejects a null Optional; an absent id must be passed as Optional.empty().
     */
    public Builder id(Optional<Long> id) {
      this.id = ObjectUtils.requireNonNull(id);
      return this;
    }

    public Builder parentId(Optional<Long> parentId) {
      this.parentId = ObjectUtils.requireNonNull(parentId);
      return this;
    }

    public Builder tags(StringArrayMap tags) {
      this.tags = ObjectUtils.requireNonNull(tags);
      return this;
    }

    public Builder file(RegularFile file) {
      this.file = Optional.of(file);
      return this;
    }

    public FileTransferReceipt build() {
      return new FileTransferReceipt(this);
    }
  }

  private final Optional<EntityToken> token;
  private final Optional<EntityToken> parentToken;
  private final StringArrayMap tags;
  private final Optional<RegularFile> file;

  /**
   * The id becomes a FILE token and the parent id a FOLDER token; for example, id 7 yields the
   * FILE token for 7, and an empty id yields an empty token.
   */
  FileTransferReceipt(Builder builder) {
    token = builder.id.isPresent()
        ? Optional.of(EntityToken.create(EntityType.FILE, builder.id.get()))
        : Optional.empty();
    parentToken = builder.parentId.isPresent()
        ? Optional.of(EntityToken.create(EntityType.FOLDER, builder.parentId.get()))
        : Optional.empty();
    tags = builder.tags;
    file = builder.file;
  }

  public Optional<EntityToken> token() { return token; }

  public Optional<EntityToken> parentToken() { return parentToken; }

  /**
   * Reads a single value from the tag map by key.
   */
  public String tag(String key) {
    return tags.get(key);
  }

  public StringArrayMap tags() { return tags; }

  public Optional<RegularFile> file() {
    return file;
  }
}
