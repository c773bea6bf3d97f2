/*
 * Converts a media value into the requested EntityToken subtype. When that subtype is an Entity,
 * the converted result also gets the source entity's client through setClient.
 */
package se.teldetro.icoordinator.core.collection.internal;

import se.teldetro.icoordinator.core.collection.entity.Entity;
import se.teldetro.icoordinator.core.collection.entity.EntityToken;
import se.teldetro.icoordinator.core.util.media.MediaValue;

public class MediaValueUtils {
    public static EntityToken convertValueToEntityType(Entity entity, MediaValue value,
            Class<? extends EntityToken> entityType) {
        EntityToken converted;
        // Checked on the requested class rather than on the converted value, so only Entity
        // subtypes are cast and given a client.
        if (Entity.class.isAssignableFrom(entityType)) {
            Entity entityConverted = (Entity) value.convert(entityType);
            entityConverted.setClient(entity.client());
            converted = entityConverted;
        } else {
            converted = value.convert(entityType);
        }
        return converted;
    }
}
