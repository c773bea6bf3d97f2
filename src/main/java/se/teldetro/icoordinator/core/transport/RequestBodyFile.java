/*
 * Request body that streams a file from disk, with a content type given at creation or defaulting
 * to application/octet-stream. Its length is the file's size. Each toStream() call opens a new
 * FileInputStream that the caller must close. toString() reads the whole file as text.
 */
package se.teldetro.icoordinator.core.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import se.teldetro.icoordinator.core.util.IOUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaType;

public class RequestBodyFile implements RequestBody {
    private final MediaType contentType;
    private final File file;

    private RequestBodyFile(MediaType contentType, File file) {
        this.contentType = contentType;
        this.file = file;
    }

    public static RequestBodyFile of(MediaType contentType, File file) {
        return new RequestBodyFile(contentType, file);
    }

    public static RequestBodyFile of(File file) {
        return of(MediaType.APPLICATION_OCTET_STREAM, file);
    }

    @Override
    public Optional<MediaType> contentType() {
        return Optional.ofNullable(contentType);
    }

    @Override
    public Optional<Long> contentLength(MediaConverter converter) {
        // The converter is unused; File.length() returns 0 for a missing file instead of failing,
        // so the error surfaces only when the stream is opened.
        return Optional.of(file.length());
    }

    @Override
    public InputStream toStream(MediaConverter converter) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public File file() {
        return file;
    }

    @Override
    public String toString(MediaConverter converter) throws IOException {
        // Uses the charset named by the converter's media type, or UTF-8 as the fallback passed
        // in.
        return IOUtils.read(toStream(converter), converter.mediaType().charset(StandardCharsets.UTF_8));
    }
}
