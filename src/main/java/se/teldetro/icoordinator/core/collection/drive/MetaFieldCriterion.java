/*
 * Models one criterion on a meta field: a condition type and a value, plus the meta field it
 * belongs to, all read through plain getters. Changes go through the builder returned by
 * updater(). The caller sets fields on it and calls submit, which sends the builder itself as the
 * body of an update aimed at this entity. delete() and submit both run through the client that
 * setClient attaches, and setClient also passes that client down to the nested meta field.
 */
package se.teldetro.icoordinator.core.collection.drive;

import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityClient;
import se.teldetro.icoordinator.core.collection.entity.EntityRequest;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.async.Promise;

public class MetaFieldCriterion extends Entity {
                private String conditionType;
                private MetaField metaField;
                private String value;
                public MetaField metaField() {
                                return this.metaField;
                }
                public String conditionType() {
                                return StringUtils.ensureString(this.conditionType);
                }
                public String value() {
                                return StringUtils.ensureString(this.value);
                }

                /**
                 * The builder is an anonymous subclass, so submit can reach this entity as
                 * MetaFieldCriterion.this and use it as the update token. The body is the builder
                 * object typed as Builder.class, so only its conditionType and value fields
                 * describe the change. Retries are allowed, and the promise yields the updated
                 * criterion as a new MetaFieldCriterion.
                 */
                public Builder updater() {
                                return new Builder() {
                                                @Override
                                                public Promise<MetaFieldCriterion> submit() {
                                                                return client().updateOneAs(new EntityRequest.UpdateOne.Builder()
                                                                                .token(MetaFieldCriterion.this)
                                                                                .allowRetries()
                                                                                .body(this, Builder.class)
                                                                                .build(), MetaFieldCriterion.class);
                                                }
                                };
                }
                /**
                 * Relies on the client attached through setClient, like every other call that goes
                 * through client().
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
                 * Setters return the same builder so calls can be chained. Where submit sends the
                 * fields is left to each subclass, such as the one updater() returns.
                 */
                public static abstract class Builder {
                                protected String conditionType;
                                protected String value;
                                public Builder conditionType(String conditionType) {
                                                this.conditionType = conditionType;
                                                return this;
                                }
                                public Builder value(String value) {
                                                this.value = value;
                                                return this;
                                }
                                public abstract Promise<MetaFieldCriterion> submit();
                }
}
