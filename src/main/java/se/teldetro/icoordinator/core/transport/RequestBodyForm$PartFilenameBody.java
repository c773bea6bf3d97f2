package se.teldetro.icoordinator.core.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaType;

class RequestBodyForm$PartFilenameBody implements RequestBodyForm$Part {
    private final String name;
    private final String filename;
    private final RequestBody body;

    public RequestBodyForm$PartFilenameBody(final String name, final String filename, final RequestBody body) {
        this.name = name;
        this.filename = filename;
        this.body = body;
    }

    @Override
    public InputStream toStream(final MediaConverter converter) throws IOException {
        // For object bodies, this encodes and caches the bytes before toStream reads them.
        final Optional<Long> contentLength = this.body.contentLength(converter);
        // Content-Type defaults to octet-stream, and Content-Length is written only when known.
        // The trailing CRLF puts the next delimiter on its own line. A null name or filename
        // throws in quoteString.
        return new SequenceInputStream(
               new ByteArrayInputStream(("Content-Disposition: form-data; name=" + RequestBodyForm.quoteString(this.name) + "; filename=" + RequestBodyForm.quoteString(this.filename) + "\r\nContent-Type: " + this.body.contentType().orElse(MediaType.APPLICATION_OCTET_STREAM).toString() + "\r\n" + (contentLength.isPresent() ? ("Content-Length: " + Long.toString(contentLength.get()) + "\r\n") : "") + "\r\n").getBytes(StandardCharsets.UTF_8)),
               new SequenceInputStream(this.body.toStream(converter), new ByteArrayInputStream("\r\n".getBytes(StandardCharsets.UTF_8))));
    }
}
