/*
 * Gives access to meta field entities, either across the whole collection or, through Owned, under
 * one parent entity. The top-level class fetches a single field by id or a page of fields by
 * offset and limit. Owned fetches a page of the owner's fields and returns a builder whose submit
 * adds a new field under that owner. Every call builds an EntityRequest, runs it on the shared
 * client and returns a promise typed as MetaField.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntitiesOwned;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.OffsetLimit;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public class MetaFields extends Entities {
                @Override
                protected EntityType collectionType() {
                                return EntityType.META_FIELD;
                }

                public MetaFields(EntityClient client) {
                                super(client);
                }

                /**
                 * Forms the token from the META_FIELD collection type and the id, with no parent
                 * involved.
                 */
                public Promise<MetaField> get(long id) {
                                return client().getOneAs(new EntityRequest.GetOne.Builder()
                                                .token(collectionType(), id)
                                                .build(), MetaField.class);
                }

                /**
                 * Pages through the whole collection: the offset and limit go straight into the
                 * request, and no parent token is set.
                 */
                public Promise<PagedList<MetaField>> get(OffsetLimit limits) {
                                return client().getManyAs(new EntityRequest.GetMany.Builder()
                                                .collectionUri(collectionUri())
                                                .offsetLimit(limits)
                                                .build(), MetaField.class);
                }
                /**
                 * Unlike MetaFieldValues.Owned, its constructor is public, so any caller holding
                 * an entity can build this scoped view.
                 */
                public static class Owned extends EntitiesOwned<Entity> {
                                @Override
                                protected EntityType collectionType() {
                                                return EntityType.META_FIELD;
                                }
                                public Owned(Entity entity) {
                                                super(entity);
                                }
                                /**
                                 * Same paging as the top-level get, but with the owner as parent
                                 * token, so only fields under that entity are returned.
                                 */
                                public Promise<PagedList<MetaField>> get(OffsetLimit limits) {
                                                return client().getManyAs(new EntityRequest.GetMany.Builder()
                                                                                .parentToken(owner())
                                                                                .collectionUri(collectionUri())
                                                                                .offsetLimit(limits)
                                                                                .build(), MetaField.class);
                                }

                                /**
                                 * The anonymous builder uses the enclosing Owned's owner() and
                                 * collectionUri(). Its submit adds a new field under the owner
                                 * with retries allowed, sends the builder typed as
                                 * MetaField.Builder.class as the body and yields the created
                                 * MetaField.
                                 */
                                public MetaField.Builder creator() {
                                                return new MetaField.Builder() {
                                                                @Override
                                                                public Promise<MetaField> submit() {
                                                                                return client().addOneAs(new EntityRequest.AddOne.Builder()
                                                                                                .parentToken(owner())
                                                                                                .collectionUri(collectionUri())
                                                                                                .allowRetries()
                                                                                                .body(this, MetaField.Builder.class)
                                                                                                .build(), MetaField.class);
                                                                }
                                                };
                                }
                }
}
