package se.teldetro.icoordinator.core.transport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import se.teldetro.icoordinator.core.util.media.MediaConverter;

/**
 * A plain text field; a null value throws when the stream is built.
 */
class RequestBodyForm$PartNameValue implements RequestBodyForm$Part {
    private final String name;
    private final String value;

    public RequestBodyForm$PartNameValue(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public InputStream toStream(final MediaConverter converter) {
        // Content-Length counts the encoded bytes, not the characters
        final String valueString = "Content-Disposition: form-data; name=" + RequestBodyForm.quoteString(this.name) + "\r\nContent-Length: " + Integer.toString(this.value.getBytes(StandardCharsets.UTF_8).length) + "\r\n\r\n" + this.value + "\r\n";
        // The value is encoded as UTF-8, which matches the byte count in Content-Length.
        return new ByteArrayInputStream(valueString.getBytes(StandardCharsets.UTF_8));
    }
}
