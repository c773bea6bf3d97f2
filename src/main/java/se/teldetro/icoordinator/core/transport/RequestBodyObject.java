/*
 * Request body that serializes any object, together with its reflective type, through a
 * MediaConverter. The encoded bytes are produced on first use and cached in a transient field.
 * contentLength(), toStream() and toString() therefore all see the same bytes, and later calls do
 * not encode again. The content type is optional and is reported empty when not given.
 */
package se.teldetro.icoordinator.core.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaType;

public class RequestBodyObject implements RequestBody {
    private final Optional<MediaType> contentType;
    private final Object object;
    private final Type objectType;
    private transient Optional<byte[]> bytes;

    private RequestBodyObject(Optional<MediaType> contentType, Object object, Type objectType) {
        this.bytes = Optional.empty();
        this.contentType = contentType;
        this.object = object;
        this.objectType = objectType;
    }

    public static RequestBodyObject of(Object object, Type objectType) {
        return new RequestBodyObject(Optional.empty(), object, objectType);
    }

    public static RequestBodyObject of(MediaType contentType, Object object, Type objectType) {
        return new RequestBodyObject(Optional.of(contentType), object, objectType);
    }

    @Override
    public Optional<MediaType> contentType() {
        return contentType;
    }

    @Override
    public Optional<Long> contentLength(MediaConverter converter) throws IOException {
        // Asking for the length already encodes the whole object and holds the result in memory.
        return Optional.of((long) toBytes(converter).length);
    }

    private byte[] toBytes(MediaConverter converter) throws IOException {
        // The cache ignores which converter is passed, so after the first call a different
        // converter still gets the bytes from the first encoding.
        if (!bytes.isPresent()) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            converter.encode(object, objectType, outputStream);
            bytes = Optional.of(outputStream.toByteArray());
        }
        return bytes.get();
    }

    @Override
    public InputStream toStream(MediaConverter converter) throws IOException {
        // Each call returns a fresh stream over the same cached array, so the body can be read
        // more than once.
        return new ByteArrayInputStream(toBytes(converter));
    }

    public Object object() {
        return object;
    }

    public Type type() {
        return objectType;
    }

    @Override
    public String toString(MediaConverter converter) throws IOException {
        return new String(toBytes(converter), converter.mediaType().charset(StandardCharsets.UTF_8));
    }
}
