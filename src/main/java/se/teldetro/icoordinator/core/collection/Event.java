package se.teldetro.icoordinator.core.collection;

import java.util.Locale;

import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityType;
import se.teldetro.icoordinator.core.collection.internal.MediaValueUtils;
import se.teldetro.icoordinator.core.util.media.MediaValue;

/**
 * Domain model of a server event: something happened to a source entity.
 *
 */
public class Event extends Entity
{
    /**
     * Filled from response data. The type reads "&lt;entity type label&gt;_&lt;action&gt;", e.g.
     * "file_content_update"; the source is the entity the event is about.
     */
    private String      type;
    private MediaValue  source;

    /**
     * Returns the entity type and action of this event.
     *
     * @return
     */
    public Type type()
    {
        // Labels may hold underscores themselves ("meta_field_value"), so the longest label the
        // type starts with is taken. Parsed again on each call.
        EntityType entityType = null;
        for (EntityType candidate : EntityType.values())
        {
            if (this.type.startsWith(candidate.label() + "_")
                && (entityType == null || candidate.label().length() > entityType.label().length()))
            {
                entityType = candidate;
            }
        }

        if (entityType == null)
        {
            throw new IllegalArgumentException("Unknown event type: " + this.type);
        }

        return new Type(
            entityType,
            Action.valueOf(this.type.substring(entityType.label().length() + 1).toUpperCase(Locale.ROOT)));
    }

    /**
     * Resolves and returns the entity this event is about.
     *
     * @param as
     * @return
     */
    @SuppressWarnings("unchecked")
    public <E extends Entity> E sourceAs(Class<E> as)
    {
        // Resolved on every call; the result gets this event's client.
        return (E) MediaValueUtils.convertValueToEntityType(this, this.source, as);
    }

    public enum Action
    {
        CREATE, CHANGE, MOVE, RENAME, CONTENT_UPDATE, DELETE
    }

    public static class Type
    {
        private final EntityType entityType;
        private final Action action;

        Type(EntityType entityType, Action action)
        {
            this.entityType = entityType;
            this.action = action;
        }

        public EntityType entityType()
        {
            return this.entityType;
        }

        public Action action()
        {
            return this.action;
        }

        @Override
        public String toString()
        {
            return this.entityType.label() + "_" + this.action.name().toLowerCase(Locale.ROOT);
        }
    }
}
