/*
 * Holds a decoded value and converts it to a requested type on demand.
 */
package se.teldetro.icoordinator.core.util.media;

import java.lang.reflect.Type;

public interface MediaValue {

    <T> T convert(Type type);

}
