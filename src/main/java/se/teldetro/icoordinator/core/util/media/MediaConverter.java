/*
 * Converter for one media type: decodes a stream into a given type and encodes an object onto a
 * stream.
 */
package se.teldetro.icoordinator.core.util.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

public interface MediaConverter {

    MediaType mediaType();

    <T> T decode(InputStream in, Type type) throws MediaException;

    void encode(Object object, Type type, OutputStream out) throws IOException;

}
