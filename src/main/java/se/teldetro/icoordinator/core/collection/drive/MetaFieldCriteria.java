package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest$GetOne$Builder;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;

/**
 * Metadata field criteria looked up by numeric id, without an owner.
 */
public class MetaFieldCriteria extends Entities {
    @Override
    protected EntityType collectionType() {
        return EntityType.META_FIELD_CRITERION;
    }

    public MetaFieldCriteria(EntityClient client) {
        super(client);
    }

    /**
     * The token pairs META_FIELD_CRITERION with the id.
     */
    public Promise<MetaFieldCriterion> get(long id) {
        return client()
                .getOneAs(
                        new EntityRequest$GetOne$Builder().token(collectionType(), id).build(),
                        MetaFieldCriterion.class);
    }
}
