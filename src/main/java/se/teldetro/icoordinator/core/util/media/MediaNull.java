/*
 * Marker type without members; JsonConverter writes its values as JSON null.
 */
package se.teldetro.icoordinator.core.util.media;

public interface MediaNull {

}
