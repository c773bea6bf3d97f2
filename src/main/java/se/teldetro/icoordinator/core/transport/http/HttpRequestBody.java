/*
 * Outgoing payload that reports its media type and an optional length, then writes its bytes on
 * demand.
 */
package se.teldetro.icoordinator.core.transport.http;

import java.io.IOException;
import java.io.OutputStream;

import se.teldetro.icoordinator.core.util.Optional;

public interface HttpRequestBody {

	String contentType();

	Optional<Long> contentLength();

	void writeTo(OutputStream stream) throws IOException;

}
