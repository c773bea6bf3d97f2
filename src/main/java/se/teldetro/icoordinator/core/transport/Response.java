/*
 * Wraps an HttpResponse together with the converter chosen for its content type and the caller's
 * tags. It exposes headers, a parsed Cache-Control and a body that can be decoded into a requested
 * Java type or read raw. A body is reported as absent when the HTTP response has none, or when it
 * declares a length of exactly zero.
 */
package se.teldetro.icoordinator.core.transport;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import se.teldetro.icoordinator.core.transport.http.HttpResponse;
import se.teldetro.icoordinator.core.transport.http.HttpResponseBody;
import se.teldetro.icoordinator.core.util.Generic;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.collection.StringArrayMap;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaException;

public class Response {

    private final HttpResponse response;
    /**
     * Null when the HTTP response had no body, as chosen by ResponseTransformer.
     */
    final MediaConverter converter;
    private final StringArrayMap tags;

    /**
     * This leaves response null, so header, cacheControl and body throw NullPointerException
     * unless a subclass overrides them.
     */
    protected Response() {
        this.response = null;
        this.converter = null;
        this.tags = StringArrayMap.empty();
    }

    private Response(HttpResponse response, MediaConverter converter, StringArrayMap tags) {
        this.response = response;
        this.converter = converter;
        this.tags = tags;
    }

    public static Response of(HttpResponse response, MediaConverter converter, String... tags) {
        return new Response(response, converter, StringArrayMap.of(tags));
    }

    public String header(String name) {
        return response.header(name);
    }

    public String tag(String key) {
        return tags.get(key);
    }

    public CacheControl cacheControl() {
        return CacheControl.parse(response.header("Cache-Control"));
    }

    public Optional<ResponseBody> body() {
        Optional<HttpResponseBody> wrappedCandidate = response.body();

        if (!wrappedCandidate.isPresent()) return Optional.empty();

        final HttpResponseBody wrapped = wrappedCandidate.get();

        // Only an explicit zero length counts as empty, so a body of unknown length is still
        // offered.
        if (wrapped.contentLength().isPresent() && wrapped.contentLength().get() == 0) {
            return Optional.empty();
        } else {
            return Optional.of(new ResponseBody() {
                @Override
                public <T> T to(Type type) throws IOException, MediaException {
                    T result = null;

                    // Asking for Void returns null without touching the stream or the converter.
                    if (!type.equals(Generic.TYPE_VOID)) {
                        if (converter == null) throw new MediaException("No converter available for" +
                            " response body with content type '" + wrapped.contentType() + "'.");

                        InputStream in = null;
                        try {
                            in = wrapped.toStream();
                            result = converter.decode(in, type);
                        } finally {
                            // The stream is closed after decoding, even when decoding fails,
                            // whereas toStream leaves closing to its caller.
                            if (in != null) in.close();
                        }
                    }

                    return result;
                }

                @Override
                public InputStream toStream() {
                    return wrapped.toStream();
                }
            });
        }
    }
}
