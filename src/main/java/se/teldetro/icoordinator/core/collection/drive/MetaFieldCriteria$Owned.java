package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.EntitiesOwned;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest$GetAll$Builder;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.PagedList;

/**
 * Criteria belonging to one owner entity.
 */
public class MetaFieldCriteria$Owned extends EntitiesOwned<Entity> {
    @Override
    protected EntityType collectionType() {
        return EntityType.META_FIELD_CRITERION;
    }

    public MetaFieldCriteria$Owned(Entity owner) {
        super(owner);
    }

    /**
     * Requests the whole owner collection, with no offset or limit, unlike paged owned lookups.
     */
    public Promise<PagedList<MetaFieldCriterion>> get() {
        return client()
                .getAllAs(
                        new EntityRequest$GetAll$Builder().parentToken(owner()).collectionUri(collectionUri()).build(),
                        MetaFieldCriterion.class);
    }

    /**
     * Each call returns a new creator bound to the given field.
     */
    public MetaFieldCriterion$Builder creatorFor(MetaField metaField) {
        return new MetaFieldCriteria$Owned$Creator(this, metaField);
    }
}
