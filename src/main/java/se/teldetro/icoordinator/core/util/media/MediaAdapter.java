/*
 * Hooks that may replace an entity right after it is decoded and right before it is encoded, given
 * its type; DEFAULT returns the entity unchanged in both directions.
 */
package se.teldetro.icoordinator.core.util.media;

import java.lang.reflect.Type;

public interface MediaAdapter {

    Object afterDecode(Object entity, Type type);

    Object beforeEncode(Object entity, Type type);

    MediaAdapter DEFAULT = new MediaAdapter() {

        @Override
        public Object afterDecode(Object entity, Type type) {
            return entity;
        }

        @Override
        public Object beforeEncode(Object entity, Type type) {
            return entity;
        }

    };

}
