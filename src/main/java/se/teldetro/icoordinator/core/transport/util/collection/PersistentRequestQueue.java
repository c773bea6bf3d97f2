package se.teldetro.icoordinator.core.transport.util.collection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.RequestBody;
import se.teldetro.icoordinator.core.transport.RequestBodyFile;
import se.teldetro.icoordinator.core.transport.RequestBodyStream;
import se.teldetro.icoordinator.core.util.IOUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.collection.PersistentByteQueue;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaException;
import se.teldetro.icoordinator.core.util.media.MediaType;

/**
 * <p>A {@link Request} FIFO queue that stores it's items to a {@link PersistentByteQueue PersistentByteQueue}</p>
 *
 * <p>This queue is supposed to be a solution to the problem of missing network connections.<br/>
 * For example, in the case of a client application being offline the queue can store possible requests
 * for later transmission.</p>
 *
 * @see se.teldetro.icoordinator.core.transport.util.RetryClient
 */
public class PersistentRequestQueue {

    /**
     * These tags are written into stored entries. Changing their values breaks reading entries
     * already persisted.
     */
    private static final byte BODY_TYPE_NONE = 0;
    private static final byte BODY_TYPE_FILE = 1;
    /**
     * When reading, any tag other than NONE or FILE is treated as a stream body.
     */
    private static final byte BODY_TYPE_OTHER = 127; // treat this as a stream

    private final PersistentByteQueue queue;
    private final MediaConverter converter;

    PersistentRequestQueue(MediaConverter converter, PersistentByteQueue queue) {
        this.converter = converter;
        this.queue = queue;
    }

    /**
     * Enqueues a request.
     *
     * @param request the request to persist.
     * @throws IOException if there existed a problem persisting the given request.
     */
    public void enqueue(Request request) throws IOException {
        // Serialization runs under the same lock as dequeue, including fully reading a stream
        // body.
        synchronized (this) {
            queue.enqueue(packRequest(request));
        }
    }

    /*
        Custom binary format:
        [HEAD LENGTH (4)] [HEAD (n)] [MEDIA LENGTH (4)] [MEDIA TYPE (n)] [BODY TYPE (1)] [BODY LENGTH (4)]? [BODY (n)]?
     */
    private byte[] packRequest(Request request) throws IOException {
        // 256 is only the initial capacity; the stream grows as needed. A request with no body
        // packs as [head length][head][00 00 00 00][00], which is the empty media type followed by
        // the NONE tag.
        ByteArrayOutputStream out = new ByteArrayOutputStream(256);
        writeRequestHeadTo(request, out);
        writeRequestBodyTo(request, out);
        return out.toByteArray();
    }

    /**
     * Serializes the request head using the {@link MediaConverter} and stores it prefixed with it's length.
     */
    private void writeRequestHeadTo(Request request, ByteArrayOutputStream out) throws IOException {
        ByteArrayOutputStream headBuffer = new ByteArrayOutputStream();
        converter.encode(request, Request.class, headBuffer);
        // ByteBuffer writes the length big-endian, so a 300-byte head is prefixed with 00 00 01
        // 2C.
        out.write(ByteBuffer.allocate(4).putInt(headBuffer.size()).array());
        headBuffer.writeTo(out);
    }


    /**
     * <p>If the request has an associated body it will be handled.
     *
     * <li>First, the Media Type will be stored (with length prefix).</li>
     * <li>Secondly, if the request body is a {@link RequestBodyFile file body} it will be written to another buffer
     * using the supplied {@link MediaConverter} and then fitted in the main queue as detailed below.</li>
     * <li>Finally, any other request body type will be read to a byte buffer and stored in the queue.</li>
     * </p>
     *
     * <p>
     * The actual format will look something like:
     * <code>
     *     [MEDIA LENGTH (4)] [MEDIA TYPE (n)] [BODY TYPE (1)] [BODY LENGTH (4)]? [BODY (n)]?
     * </code>
     * </p>
     *
     * @param request the request whose body is written
     * @param out the stream to write to
     */
    private void writeRequestBodyTo(Request request, ByteArrayOutputStream out) throws IOException {
        Optional<RequestBody> bodyOptional = request.body();
        writeRequestBodyMediaTypeTo(bodyOptional, out);
        writeRequestBodyContentsTo(bodyOptional, out);
    }

    private void writeRequestBodyMediaTypeTo(Optional<RequestBody> bodyOptional, ByteArrayOutputStream out) throws IOException {
        // With no body or no content type, a zero length is written and an empty string is parsed
        // back on read.
        byte[] bytes = bodyOptional.isPresent() && bodyOptional.get().contentType().isPresent() ?
                    bodyOptional.get().contentType().get().toString().getBytes(StandardCharsets.UTF_8) :
                    new byte[0];
        writeBytesTo(bytes, out);
    }

    private void writeBytesTo(byte[] bytes, ByteArrayOutputStream out) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(bytes.length).array());
        out.write(bytes);
    }

    private void writeRequestBodyContentsTo(Optional<RequestBody> bodyOptional, ByteArrayOutputStream out) throws IOException {
        if (! bodyOptional.isPresent()) {
            // The NONE tag is written without length or body fields, which matches the reader
            // skipping them.
            out.write(BODY_TYPE_NONE);
        } else {
            RequestBody body = bodyOptional.get();
            if (body instanceof RequestBodyFile) {
                out.write(BODY_TYPE_FILE);
                ByteArrayOutputStream contents = new ByteArrayOutputStream();
                // A file body stores the File value as encoded by the converter, not data read
                // through toStream.
                converter.encode(((RequestBodyFile) body).file(), File.class, contents);
                writeBytesTo(contents.toByteArray(), out);
            } else {
                out.write(BODY_TYPE_OTHER);
                // The whole body stream is read into memory, so the stored entry holds its full
                // contents.
                writeBytesTo(IOUtils.readBytes(body.toStream(converter)), out);
            }
        }
    }


    /**
     * Dequeues the next request from the queue.
     * @return the unpacked request
     * @throws IOException if an IOException is thrown by the underlying queue or the dequeue contents was of an invalid format
     */
    public Request dequeue() throws IOException {
        try {
            synchronized (this) {
                return unpackRequest(queue.dequeue());
            }
        } catch (MediaException e) {
            // MediaException is wrapped so callers only have to handle IOException.
            throw new IOException(e);
        }
    }

    private Request unpackRequest(byte[] bytes) throws MediaException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        Request request = readRequestHeadFrom(buffer);
        MediaType mediaType = readRequestMediaTypeFrom(buffer);
        RequestBody body = assembleRequestBodyUsing(buffer, mediaType);
        // The decoded head is rebuilt with the reassembled body, keeping the original method.
        return request.newBuilder().method(request.method(), body).build();
    }

    private Request readRequestHeadFrom(ByteBuffer buffer) throws MediaException {
        int headLength = buffer.getInt();
        // Offset 4 is valid because the buffer wraps the whole entry starting at index 0. The
        // Buffer cast makes position link on runtimes whose ByteBuffer lacks the covariant
        // override.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer.array(), 4, headLength);
        ((Buffer) buffer).position(headLength+4);
        return converter.decode(inputStream, Request.class);
    }

    private MediaType readRequestMediaTypeFrom(ByteBuffer buffer) {
        byte[] mediaTypeBytes = new byte[buffer.getInt()];
        buffer.get(mediaTypeBytes);
        return MediaType.parse(new String(mediaTypeBytes, StandardCharsets.UTF_8));
    }

    private RequestBody assembleRequestBodyUsing(ByteBuffer buffer, MediaType mediaType) throws MediaException {
        byte bodyType = buffer.get();
        RequestBody body = null;
        if (bodyType != BODY_TYPE_NONE) {
            // The length field is read only for non-NONE tags, which mirrors what the writer
            // emits.
            byte[] bodyArray = new byte[buffer.getInt()];
            buffer.get(bodyArray);
            if (bodyType == BODY_TYPE_FILE) {
                body = RequestBodyFile.of(mediaType, converter.decode(new ByteArrayInputStream(bodyArray), File.class));
            } else {
                // The stream length is taken from the stored byte count.
                body = RequestBodyStream.of(mediaType, new ByteArrayInputStream(bodyArray), bodyArray.length);
            }
        }
        return body;
    }

    /**
     * Resets the persistent storage to created it's parent queue to an empty state.
     *
     * @see PersistentByteQueue#clear()
     */
    public void clear() {
        queue.clear();
    }

    /**
     * A simple factory for creating persistent request queues.
     */
    public static class Factory {

        private final MediaConverter mediaConverter;
        private final PersistentByteQueue.Factory byteQueueFactory;

        public Factory(MediaConverter converter, PersistentByteQueue.Factory byteQueueFactory) {
            this.mediaConverter = converter;
            this.byteQueueFactory = byteQueueFactory;
        }

        /**
         * Creates a named {@link PersistentRequestQueue}
         *
         * @param name the queue name/tag
         * @return an initialized queue using the provided name
         * @throws Exception if creating the persistent storage encounters a problem
         *
         * @see PersistentByteQueue.Factory#create(String)
         */
        public PersistentRequestQueue create(String name) throws Exception {
            // Each call opens a new byte queue for the given name. Both queues built this way share
            // one MediaConverter, so the formats they store stay consistent.
            return new PersistentRequestQueue(mediaConverter, byteQueueFactory.create(name));
        }
    }
}
