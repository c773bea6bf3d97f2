/*
 * Gives access to meta field value entities at two levels: by id across the whole collection, or
 * through Owned, which is scoped to one parent entity. Owned lists every value under its owner
 * and, through creatorFor, builds new values tied to a chosen meta field. Cached extends Owned and
 * also holds a list of values that was loaded earlier and handed to it. Requests are built with
 * the EntityRequest builders and run on the shared client, with results typed as MetaFieldValue.
 */
package se.teldetro.icoordinator.core.collection.drive;

import java.util.Collections;
import java.util.List;

import se.teldetro.icoordinator.core.collection.entity.EntitiesOwned;
import se.teldetro.icoordinator.core.collection.entity.Entities;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.collection.internal.IdWrapper;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.collection.PagedList;

public class MetaFieldValues extends Entities {
                /**
                 * get(long) pairs this type with the id to form the request token.
                 */
                @Override
                protected EntityType collectionType() {
                                return EntityType.META_FIELD_VALUE;
                }

                public MetaFieldValues(EntityClient client) {
                                super(client);
                }

                /**
                 * Needs no owner: the token comes from the collection type and the id alone.
                 */
                public Promise<MetaFieldValue> get(long id) {
                                return client().getOneAs(new EntityRequest.GetOne.Builder()
                                                .token(collectionType(), id)
                                                .build(), MetaFieldValue.class);
                }

                /**
                 * Its constructor is package-private, so only code in this package can build a
                 * Cached view along with its preloaded list.
                 */
                public static class Cached extends Owned {
                                private final List<MetaFieldValue> metaFieldValues;
                                Cached(Entity entity, List<MetaFieldValue> metaFieldValues) {
                                                super(entity);
                                                this.metaFieldValues = metaFieldValues;
                                }
                                /**
                                 * Returns the stored list itself, not a copy, so changes a caller
                                 * makes to it are seen by this view. When the view was built with
                                 * null, it returns an immutable empty list, so callers get no null
                                 * and can iterate either way.
                                 */
                                public List<MetaFieldValue> cached() {
                                                return (this.metaFieldValues != null
                                                                ? this.metaFieldValues
                                                                : Collections.<MetaFieldValue>emptyList());
                                }
                }
                public static class Owned extends EntitiesOwned<Entity> {
                                @Override
                                protected EntityType collectionType() {
                                                return EntityType.META_FIELD_VALUE;
                                }

                                /**
                                 * Package-private, unlike the public constructor of
                                 * MetaFields.Owned, so outside code gets an Owned only from this
                                 * package.
                                 */
                                Owned(Entity entity) {
                                                super(entity);
                                }
                                /**
                                 * Uses getAllAs with no offset or limit, so the whole set under
                                 * the owner comes back as one paged list.
                                 */
                                public Promise<PagedList<MetaFieldValue>> get() {
                                                return client().getAllAs(new EntityRequest.GetAll.Builder()
                                                                                .parentToken(owner())
                                                                                .collectionUri(collectionUri())
                                                                                .build(), MetaFieldValue.class);

                                }
                                public MetaFieldValue.Builder creatorFor(MetaField field) {
                                                return new Creator(field);
                                }

                                /**
                                 * A non-static inner class, so submit can use the enclosing
                                 * Owned's owner(), collectionUri() and client().
                                 */
                                class Creator extends MetaFieldValue.Builder {
                                                private final IdWrapper metaField;
                                                Creator(MetaField field) {
                                                                super();
                                                                // Keeps only the field's id, wrapped in an
                                                                // IdWrapper, not the MetaField object. The field
                                                                // must be non-null, because field.id() is called
                                                                // here.
                                                                this.metaField = IdWrapper.of(field.id());
                                                }
                                                @Override
                                                public Promise<MetaFieldValue> submit() {
                                                                return client().addOneAs(new EntityRequest.AddOne.Builder()
                                                                                .parentToken(owner())
                                                                                .collectionUri(collectionUri())
                                                                                .allowRetries()
                                                                                .body(this, Creator.class)
                                                                                .build(), MetaFieldValue.class);
                                                }


                                }
                }
}
