/*
 * Wraps an already-open InputStream as a request body with a fixed byte length, sending its bytes
 * unchanged. The converter passed to contentLength and toStream is ignored. Both factories set a
 * length, and the two-argument one labels the body as application/octet-stream.
 */
package se.teldetro.icoordinator.core.transport;

import java.io.IOException;
import java.io.InputStream;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaType;

public class RequestBodyStream implements RequestBody {

    private final MediaType contentType;
    private final InputStream stream;
    /**
     * Both factories wrap the length with Optional.of, so this is always present and toString can
     * call get() without a check.
     */
    private final Optional<Long> contentLength;

    private RequestBodyStream(MediaType contentType, InputStream stream, Optional<Long> contentLength) {
        this.contentType = contentType;
        this.stream = stream;
        this.contentLength = contentLength;
    }

    public static RequestBodyStream of(InputStream stream, long length) {
        return new RequestBodyStream(MediaType.APPLICATION_OCTET_STREAM, stream, Optional.of(length));
    }

    public static RequestBodyStream of(MediaType contentType, InputStream stream, long length) {
        return new RequestBodyStream(contentType, stream, Optional.of(length));
    }

    @Override
    public Optional<MediaType> contentType() {
        // The content type is null only if a caller passes null to the three-argument factory;
        // RequestTransformer then falls back to the default converter's media type.
        return Optional.ofNullable(contentType);
    }

    @Override
    public Optional<Long> contentLength(MediaConverter converter) {
        return contentLength;
    }

    @Override
    public InputStream toStream(MediaConverter converter) {
        // Every call returns the same stream instance, so whichever reader consumes it first
        // leaves it exhausted for any later reader.
        return stream;
    }

    @Override
    public String toString(MediaConverter converter) throws IOException {
        // Reading the stream here would leave nothing for writeTo, so only the length is shown.
        return "[stream]: " + contentLength.get() + " bytes";
    }
}
