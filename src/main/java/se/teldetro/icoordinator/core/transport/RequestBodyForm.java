/*
 * Builds a multipart/form-data body from an ordered list of parts. A part is either a name with a
 * string value, or a name, a filename and a nested RequestBody. toStream() puts a boundary line
 * before every part and a closing boundary after the last, chaining them into one
 * SequenceInputStream. The same boundary field feeds the content type and the stream, so the two
 * always match.
 */
package se.teldetro.icoordinator.core.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import se.teldetro.icoordinator.core.util.IOUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaType;

public class RequestBodyForm implements RequestBody {
    private static final String CRLF = "\r\n";
    private final List<RequestBodyForm.Part> parts;
    private final String boundary;

    RequestBodyForm(List<RequestBodyForm.Part> parts, String customBoundary) {
        this.parts = parts;
        // A null or empty boundary becomes a random UUID string; only the package-private
        // Builder(String) can fix one.
        if (customBoundary == null || customBoundary.length() <= 0) {
            customBoundary = UUID.randomUUID().toString();
        }
        this.boundary = customBoundary;
    }

    @Override
    public Optional<MediaType> contentType() {
        return Optional.of(MediaType.parse("multipart/form-data; boundary=" + boundary));
    }

    @Override
    public Optional<Long> contentLength(MediaConverter converter) {
        // Always empty, because nested bodies may not know their own length, so no total is
        // computed.
        return Optional.empty();
    }

    @Override
    public InputStream toStream(MediaConverter converter) throws IOException {
        // Each part is preceded by "--boundary" plus CRLF. A new ByteArrayInputStream wraps the
        // shared array per part because reading a stream consumes it.
        byte[] separator = ("--" + boundary + CRLF).getBytes(StandardCharsets.UTF_8);

        // Two streams per part plus the closing delimiter, e.g. three parts need seven.
        List<InputStream> inputStreams = new ArrayList<>(parts.size() * 2 + 1);

        for (RequestBodyForm.Part part : parts) {
            inputStreams.add(new ByteArrayInputStream(separator));
            // Part streams are created here, up front, so a nested file body opens its file now
            // even though it is read later.
            inputStreams.add(part.toStream(converter));
        }

        // The closing delimiter is "--boundary--" plus CRLF; with no parts, the stream contains
        // only this line.
        inputStreams.add(new ByteArrayInputStream(("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8)));

        return new SequenceInputStream(Collections.enumeration(inputStreams));
    }

    @Override
    public String toString(MediaConverter converter) throws IOException {
        return new String(IOUtils.readBytes(toStream(converter)), converter.mediaType().charset(StandardCharsets.UTF_8));
    }

    /**
     * Wraps a header parameter in double quotes, percent-encoding only LF, CR and the quote so
     * none can end the quoted string or the header line. For example a"b becomes "a%22b".
     * Backslashes and all other characters pass through unchanged.
     */
    static String quoteString(String string) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char ch : string.toCharArray()) {
            switch (ch) {
                case '\n':  quoted.append("%0A");   break;
                case '\r':  quoted.append("%0D");   break;
                case '"':   quoted.append("%22");   break;
                default:    quoted.append(ch);
            }
        }
        return quoted.append('\"').toString();
    }

    public static class Builder {
        private final ArrayList<RequestBodyForm.Part> parts;
        private final String boundary;

        public Builder() {
            this.parts = new ArrayList<>();
            this.boundary = null;
        }

        Builder(final String boundary) {
            this.parts = new ArrayList<>();
            this.boundary = boundary;
        }

        /**
         * Parts keep insertion order; repeated names are allowed and each becomes its own part.
         */
        public RequestBodyForm.Builder addPart(final String name, final String value) {
            this.parts.add(new RequestBodyForm.PartNameValue(name, value));
            return this;
        }

        public RequestBodyForm.Builder addPart(final String name, final String filename, final RequestBody body) {
            this.parts.add(new RequestBodyForm.PartFilenameBody(name, filename, body));
            return this;
        }

        /**
         * The builder's own list is passed to the body, so parts added after build() also appear
         * in bodies already built.
         */
        public RequestBodyForm build() {
            return new RequestBodyForm(this.parts, this.boundary);
        }
    }

    interface Part {
        InputStream toStream(MediaConverter converter) throws IOException;
    }

    static class PartFilenameBody implements RequestBodyForm.Part {
        private final String name;
        private final String filename;
        private final RequestBody body;

        public PartFilenameBody(final String name, final String filename, final RequestBody body) {
            this.name = name;
            this.filename = filename;
            this.body = body;
        }

        @Override
        public InputStream toStream(final MediaConverter converter) throws IOException {
            // The length is asked for before the stream. When present it is written as
            // Content-Length; otherwise that header is omitted. Content-Type falls back to
            // application/octet-stream.
            final Optional<Long> contentLength = this.body.contentLength(converter);
            // The header block ends with a blank line, followed by the nested bytes and a CRLF.
            // For example name doc and filename a.txt write name="doc"; filename="a.txt".
            return new SequenceInputStream(
                   new ByteArrayInputStream(("Content-Disposition: form-data; name=" + RequestBodyForm.quoteString(this.name) + "; filename=" + RequestBodyForm.quoteString(this.filename) + "\r\nContent-Type: " + this.body.contentType().orElse(MediaType.APPLICATION_OCTET_STREAM).toString() + "\r\n" + (contentLength.isPresent() ? ("Content-Length: " + Long.toString(contentLength.get()) + "\r\n") : "") + "\r\n").getBytes(StandardCharsets.UTF_8)),
                   new SequenceInputStream(this.body.toStream(converter), new ByteArrayInputStream("\r\n".getBytes(StandardCharsets.UTF_8))));
        }
    }

    static class PartNameValue implements RequestBodyForm.Part {
        private final String name;
        private final String value;

        public PartNameValue(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * The value is written raw, without quoting, between the blank line and the trailing CRLF;
         * e.g. the value "é" gets Content-Length: 2.
         */
        @Override
        public InputStream toStream(final MediaConverter converter) {
            // Content-Length counts the encoded bytes, not the characters
            final String valueString = "Content-Disposition: form-data; name=" + RequestBodyForm.quoteString(this.name) + "\r\nContent-Length: " + Integer.toString(this.value.getBytes(StandardCharsets.UTF_8).length) + "\r\n\r\n" + this.value + "\r\n";
            return new ByteArrayInputStream(valueString.getBytes(StandardCharsets.UTF_8));
        }
    }
}
