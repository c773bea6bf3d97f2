/*
 * Models a value stored for a meta field against some resource. It holds the meta field, a string
 * value and the resource as a media value, which parent() and resourceAs convert into entity
 * tokens through MediaValueUtils. The entity has no name of its own. Updates go through the
 * builder from updater(), whose submit sends the builder as the body of an update aimed at this
 * value. delete() and submit use the client attached by setClient, which is also passed to the
 * nested meta field.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.collection.internal.MediaValueUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.media.MediaValue;

public class MetaFieldValue extends Entity {
                private MetaField metaField;
                private String value;
                private MediaValue resource;
                @Override
                public String name() {
                                // there is no name !
                                return "";
                }
                /**
                 * The parent is not stored; it is derived on each call by converting the resource
                 * media value to an Entity through resourceAs. The result is cast to Entity and
                 * wrapped with Optional.of.
                 */
                @Override
                public Optional<Entity> parent() {
                                return Optional.of((Entity) resourceAs(Entity.class));
                }
                public MetaField metaField() {
                                return this.metaField;
                }
                /**
                 * Passes this value, its resource and the requested type to MediaValueUtils, which
                 * does the conversion. The resource field is read only here, so both parent() and
                 * any caller asking for a specific token type go through the same conversion.
                 */
                public <E extends EntityToken> EntityToken resourceAs(Class<E> type) {
                                return MediaValueUtils.convertValueToEntityType(
                                                this,
                                                this.resource,
                                                type);
                }
                public String value() {
                                return StringUtils.ensureString(this.value);
                }

                /**
                 * The anonymous builder reaches this value as MetaFieldValue.this to form the
                 * update token. The body is the builder typed as Builder.class, so only the value
                 * field is sent, and retries are allowed. The promise yields the updated entity as
                 * a MetaFieldValue.
                 */
                public Builder updater() {
                                return new Builder() {
                                                @Override
                                                public Promise<MetaFieldValue> submit() {
                                                                return client().updateOneAs(new EntityRequest.UpdateOne.Builder()
                                                                                .token(MetaFieldValue.this)
                                                                                .allowRetries()
                                                                                .body(this, Builder.class)
                                                                                .build(), MetaFieldValue.class);
                                                }
                                };
                }
                /**
                 * Uses the client attached through setClient.
                 */
                public Promise<Void> delete() {
                                return client().deleteOne(this);
                }
                @Override
                public void setClient(EntityClient client) {
                                super.setClient(client);
                                if (this.metaField != null) {
                                                this.metaField.setClient(client);
                                }
                }

                /**
                 * Holds only the new string value. The updater sends it to an existing value, and
                 * the creator in MetaFieldValues.Owned adds it as a new value under an owner.
                 */
                public static abstract class Builder {
                                protected String value;
                                public Builder value(String value) {
                                                this.value = value;
                                                return this;
                                }
                                public abstract Promise<MetaFieldValue> submit();
                }
}
