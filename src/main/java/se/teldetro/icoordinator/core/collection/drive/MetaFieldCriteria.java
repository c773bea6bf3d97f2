/*
 * Accesses meta field criteria through the entity client. The top-level collection fetches one
 * criterion by META_FIELD_CRITERION type and id. Owned scopes requests to an owning entity: get
 * fetches all of that owner's criteria in one PagedList through getAll, with no offset or limit.
 * creatorFor returns a Creator bound to one MetaField. The Creator keeps only that field's id and
 * posts it, together with its own builder fields, to the owner's collection URI.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.collection.entity.EntitiesOwned;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.util.collection.PagedList;
import se.teldetro.icoordinator.core.collection.internal.IdWrapper;

public class MetaFieldCriteria extends Entities {
    @Override
    protected EntityType collectionType() {
        return EntityType.META_FIELD_CRITERION;
    }

    public MetaFieldCriteria(EntityClient client) {
        super(client);
    }

    public Promise<MetaFieldCriterion> get(long id) {
        return client()
                .getOneAs(
                        new EntityRequest.GetOne.Builder().token(collectionType(), id).build(),
                        MetaFieldCriterion.class);
    }

    public static class Owned extends EntitiesOwned<Entity> {
        @Override
        protected EntityType collectionType() {
            return EntityType.META_FIELD_CRITERION;
        }

        /**
         * Unlike Workspaces.Owned, this constructor is public, so code outside the package can
         * scope criteria to any entity.
         */
        public Owned(Entity owner) {
            super(owner);
        }

        public Promise<PagedList<MetaFieldCriterion>> get() {
            return client()
                    .getAllAs(
                            new EntityRequest.GetAll.Builder().parentToken(owner()).collectionUri(collectionUri()).build(),
                            MetaFieldCriterion.class);
        }

        public MetaFieldCriterion.Builder creatorFor(MetaField metaField) {
            return new MetaFieldCriteria.Owned.Creator(this, metaField);
        }

        static class Creator extends MetaFieldCriterion.Builder {

          final MetaFieldCriteria.Owned owned;

          /**
           * Wrapped when the Creator is built, so later changes to the MetaField object do not
           * change the request.
           */
          private final IdWrapper metaField;

          /**
           * metaField must be non-null; metaField.id() would throw a NullPointerException before
           * any request is made.
           */
          Creator(MetaFieldCriteria.Owned owned, MetaField metaField) {
            this.owned = owned;
            this.metaField = IdWrapper.of(metaField.id());
          }

          @Override
          public Promise<MetaFieldCriterion> submit() {
            // The body is serialized as MetaFieldCriteria.Owned.Creator, the class that declares
            // the metaField id. The reply is decoded into a MetaFieldCriterion.
            return owned
                .client()
                    .addOneAs(
                    new EntityRequest.AddOne.Builder()
                        .parentToken(owned.owner())
                        .collectionUri(owned.collectionUri())
                        .allowRetries()
                        .body(this, MetaFieldCriteria.Owned.Creator.class)
                        .build(),
                    MetaFieldCriterion.class);
          }
        }
    }
}
