/*
 * Media adapter that attaches the EntityClient to entities after decoding, so they can reach
 * client(). Encoding passes values through unchanged.
 */
package se.teldetro.icoordinator.core.collection.entity;

import java.lang.reflect.Type;

import se.teldetro.icoordinator.core.util.media.MediaAdapter;

public class EntityMediaAdapter implements MediaAdapter {

    private final EntityClient client;

    public EntityMediaAdapter(EntityClient client) {
        this.client = client;
    }

    @Override
    public Object afterDecode(Object value, Type type) {
        if (value instanceof Entity) {
            ((Entity) value).setClient(client);
        } else if (value instanceof Iterable) {
            // Only the direct elements of an Iterable are set; nested collections are not visited.
            for (Object val : ((Iterable) value)) {
                if (val instanceof Entity) {
                    ((Entity) val).setClient(client);
                }
            }
        }
        return value;
    }

    @Override
    public Object beforeEncode(Object value, Type type) {
        return value;
    }
}
