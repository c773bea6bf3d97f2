package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.EntityRequest$UpdateOne$Builder;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Sends changed builder fields for an existing file.
 */
public class BaseFile$Updater extends BaseFile$Builder<BaseFile$Updater, BaseFile> {
  final BaseFile file;

  private boolean isForcing = false;

  BaseFile$Updater(BaseFile file) {
    this.file = file;
  }

  @Override
  protected BaseFile$Updater self() {
    return this;
  }

  /**
   * Drops the If-Match guard, so the update overwrites even if the file changed since it was read.
   */
  public BaseFile$Updater force() {
    this.isForcing = true;
    return this;
  }

  @Override
  public Promise<BaseFile> submit() {
    EntityRequest$UpdateOne$Builder requestBuilder = new EntityRequest$UpdateOne$Builder()
      .token(file)
      .allowRetries()
      .body(this, self().getClass());
    if (!isForcing) requestBuilder.header("If-Match", "" + file.etag());
    return file.client().updateOneAs(requestBuilder.build(), BaseFile.class);
  }
}
