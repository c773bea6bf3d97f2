package se.teldetro.icoordinator.core.transport;

import java.io.IOException;
import java.io.InputStream;

import se.teldetro.icoordinator.core.util.media.MediaConverter;

/**
 * Supplies one part's headers, a blank line, the content and a trailing CRLF.
 */
interface RequestBodyForm$Part {
    InputStream toStream(MediaConverter converter) throws IOException;
}
