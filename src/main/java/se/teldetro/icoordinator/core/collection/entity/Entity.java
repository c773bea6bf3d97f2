/*
 * Base entity that keeps its creation and modification times as raw ISO 8601 strings and parses
 * them into a Calendar on each read. It also holds an EntityClient that is not serialized.
 * Subclasses can override the defaults: an empty name, no parent, and a refresh that does no work.
 */
package se.teldetro.icoordinator.core.collection.entity;

import java.util.Calendar;

import se.teldetro.icoordinator.core.util.DateUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;

public class Entity extends EntityToken {

    private String createdAt;
    private String modifiedAt;
    /**
     * Transient, so Java serialization skips it; it stays null until setClient is called or the
     * copy constructor copies it.
     */
    private transient EntityClient client;

    public Entity() {
        super(null, 0L);
    }

    public Entity(Entity entity) {
        // The copy takes its type label from the source's entityType() and shares the same client
        // reference rather than creating a new one.
        super(entity.entityType().label(), entity.id());
        this.createdAt = entity.createdAt;
        this.modifiedAt = entity.modifiedAt;
        this.client = entity.client;
    }

    public Entity(String entityTypeLabel, long entityId, String createdAt, String modifiedAt) {
        super(entityTypeLabel, entityId);
        this.createdAt = createdAt;
        this.modifiedAt = modifiedAt;
    }

    /**
     * @return A human readable name of the entity, or an empty string
     */
    public String name() {
        return "";
    }

    public Calendar createdAt() {
        // The stored string is parsed again on every call, so each call returns a fresh Calendar.
        return DateUtils.parseIso8601(createdAt);
    }

    public Calendar modifiedAt() {
        return DateUtils.parseIso8601(modifiedAt);
    }

    /**
     * @return The parent entity, if any; empty by default
     */
    public Optional<? extends Entity> parent() {
        return Optional.empty();
    }

    /**
     * @return A promise fulfilled with this entity
     */
    public Promise<? extends Entity> refresh() {
        // Resolves at once with this same instance and makes no network call or store lookup.
        return PromiseUtils.fulfillWith(this);
    }

    public EntityClient client() {
        return client;
    }

    public void setClient(EntityClient client) {
        this.client = client;
    }
}
