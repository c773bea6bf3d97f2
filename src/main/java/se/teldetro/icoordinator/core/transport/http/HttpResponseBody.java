/*
 * Received body whose type and length may be absent; the stream is read through toStream, and
 * close releases it.
 */
package se.teldetro.icoordinator.core.transport.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import se.teldetro.icoordinator.core.util.Optional;

public interface HttpResponseBody extends Closeable {

	Optional<String> contentType();

	Optional<Long> contentLength();

	InputStream toStream();

	public void close() throws IOException;

}
