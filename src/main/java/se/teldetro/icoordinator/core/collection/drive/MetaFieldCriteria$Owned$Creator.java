package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.EntityRequest$AddOne$Builder;
import se.teldetro.icoordinator.core.collection.internal.IdWrapper;
import se.teldetro.icoordinator.core.util.async.Promise;

class MetaFieldCriteria$Owned$Creator extends MetaFieldCriterion$Builder {

  final MetaFieldCriteria$Owned owned;

  /**
   * Only the field's id is captured, at construction. A null metaField throws.
   */
  private final IdWrapper metaField;

  MetaFieldCriteria$Owned$Creator(MetaFieldCriteria$Owned owned, MetaField metaField) {
    this.owned = owned;
    this.metaField = IdWrapper.of(metaField.id());
  }

  @Override
  public Promise<MetaFieldCriterion> submit() {
    return owned
        .client()
            .addOneAs(
            new EntityRequest$AddOne$Builder()
                .parentToken(owned.owner())
                .collectionUri(owned.collectionUri())
                .allowRetries()
                .body(this, MetaFieldCriteria$Owned$Creator.class)
                .build(),
            MetaFieldCriterion.class);
  }
}
