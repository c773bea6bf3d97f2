/*
 * Contract for an outgoing request body: an optional content type, an optional length, and the
 * content as a stream or as a string. The length, stream and string are each produced with the
 * MediaConverter passed in.
 */
package se.teldetro.icoordinator.core.transport;

import java.io.IOException;
import java.io.InputStream;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaType;

public interface RequestBody {
    Optional<MediaType> contentType();
    Optional<Long> contentLength(MediaConverter converter) throws IOException;
    InputStream toStream(MediaConverter  converter) throws IOException;
    String toString(MediaConverter converter) throws IOException;
}
