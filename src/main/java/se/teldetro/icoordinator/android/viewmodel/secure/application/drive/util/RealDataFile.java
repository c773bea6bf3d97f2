/*
 * Wraps a core BaseFile as a data-layer DataFile, giving it a DataEntityToken, a parent, a refresh
 * and a size. Instances come from a self-typed builder: subclasses of AbstractBuilder return their
 * own type from file() and type(), so chained calls keep the subtype. The token is fixed at
 * construction. parent() and refresh() return new wrappers built through the plain Builder, so
 * they never carry an explicit type.
 */
package se.teldetro.icoordinator.android.viewmodel.secure.application.drive.util;

import se.teldetro.icoordinator.android.util.data.DataEntityToken;
import se.teldetro.icoordinator.android.util.data.DataEntityType;
import se.teldetro.icoordinator.android.util.data.DataFile;
import se.teldetro.icoordinator.android.viewmodel.util.ConversionUtils;
import se.teldetro.icoordinator.android.viewmodel.util.data.DataEntityBase;
import se.teldetro.icoordinator.core.collection.drive.BaseFile;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public class RealDataFile<F extends BaseFile> extends DataEntityBase implements DataFile {
  public static abstract class AbstractBuilder<Self extends AbstractBuilder<?, ?>, F extends BaseFile> {
    protected AbstractBuilder() {
    }

    protected F file;
    protected DataEntityType type;

    public Self file(F file) {
      this.file = file;
      return self();
    }

    public Self type(DataEntityType type) {
      this.type = type;
      return self();
    }

    protected abstract Self self();
  }

  public static class Builder extends AbstractBuilder<Builder, BaseFile> {
    @Override protected Builder self() {
      return this;
    }

    public RealDataFile build() {
      return new RealDataFile<>(this);
    }
  }

  private final F file;
  private final DataEntityToken token;

  /**
   * The file must be set before construction because both token branches read it. With a type
   * given, the token pairs file.id() with that type; otherwise ConversionUtils.toData derives the
   * token from the file.
   */
  protected RealDataFile(AbstractBuilder<?, F> builder) {
    this.file = builder.file;
    this.token = builder.type != null
      ? new DataEntityToken(file.id(), builder.type)
      : ConversionUtils.toData(file);
  }

  @Override public DataEntityToken token() {
    return token;
  }

  @Override public Optional<? extends DataFile> parent() {
    // The parent is a raw Optional, so its value is cast to BaseFile; an absent parent gives an
    // empty result.
    Optional parentFile = file.parent();
    if (parentFile.isPresent()) {
      return Optional.of(new RealDataFile.Builder()
          .file((BaseFile) parentFile.get())
          .build());
    } else {
      return Optional.empty();
    }
  }

  @Override public Promise<? extends DataFile> refresh() {
    return file.refresh()
        .thenCastTo(BaseFile.class)
        .then(new Promise.Then<BaseFile, DataFile>() {
          @Override public void onFulfill(BaseFile file, Promise.F<DataFile> fulfillHandler, Promise.R rejectHandler) throws Exception {
            fulfillHandler.call(new RealDataFile.Builder()
                .file(file)
                .build());
          }
        });
  }

  @Override public long size() {
    // Only FILE entities have a size; folders and every other type report 0.
    return file.entityType().equals(EntityType.FILE) ? file.toRegularFile().size() : 0;
  }

  @Override public String toString() {
    return file.toString();
  }

  @Override
  protected F entity() {
    return file;
  }
}
