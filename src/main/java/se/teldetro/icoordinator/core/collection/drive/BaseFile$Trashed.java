package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.EntityRequest$AddOne$Builder;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest$DeleteOne$Builder;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * File already in the trash. Its operations target trash-specific endpoints.
 */
public class BaseFile$Trashed extends BaseFile {
  @Override
  public Promise<Void> delete() {
    return client()
        .deleteOne(new EntityRequest$DeleteOne$Builder().token(this).uri(uri() + "/trash").allowRetries().build());
  }

  public BaseFile$Trashed$RestoreForm restorer() {
    // The form posts itself to this item's URI. The result is typed as a plain BaseFile.
    return new BaseFile$Trashed$RestoreForm() {
      @Override
      public Promise<BaseFile> submit() {
        return BaseFile$Trashed.this.client()
          .addOneAs(new EntityRequest$AddOne$Builder()
            .collectionUri(BaseFile$Trashed.this.uri())
            .allowRetries()
            .body(this, BaseFile$Trashed$RestoreForm.class)
            .build(), BaseFile.class);
      }
    };
  }
}
