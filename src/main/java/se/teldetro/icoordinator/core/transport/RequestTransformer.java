/*
 * Turns a transport Request into an HttpRequest. It resolves relative URLs against the configured
 * endpoint and adds default Accept and Accept-Charset headers derived from the converter's
 * supported media types. It also applies the request's cache-control value. A body is wrapped so
 * that its media type and length are computed now, but its bytes are only produced and copied when
 * the HTTP layer calls writeTo. The two default header strings are built once in the constructor,
 * so multiConverter must be ready before construction.
 */
package se.teldetro.icoordinator.core.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import se.teldetro.icoordinator.core.transport.http.HttpRequest;
import se.teldetro.icoordinator.core.transport.http.HttpRequestBody;
import se.teldetro.icoordinator.core.util.IOUtils;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.StringUtils;
import se.teldetro.icoordinator.core.util.collection.StringArrayMap;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaType;
import se.teldetro.icoordinator.core.util.media.MultiConverter;

class RequestTransformer {

    private final MultiConverter multiConverter;
    private final String endpoint;
    private final String headerAccept;
    private final String headerAcceptCharset;

    RequestTransformer(MultiConverter multiConverter, String endpoint) {
        this.multiConverter = multiConverter;
        this.endpoint = endpoint;
        // Computed once and reused for every request, so later requests never query
        // supportedMediaTypes again.
        this.headerAccept = defaultHeaderAccept();
        this.headerAcceptCharset = defaultHeaderAcceptCharset();
    }

    private String defaultHeaderAccept() {
        Set<MediaType> mediaTypes = multiConverter.supportedMediaTypes();
        ArrayList<String> acceptTypes = new ArrayList<>(mediaTypes.size());
        for (MediaType mt : mediaTypes) acceptTypes.add(mt.acceptType());
        return StringUtils.join(", ", acceptTypes) + ", */*";
    }

    private String defaultHeaderAcceptCharset() {
        Set<MediaType> mediaTypes = multiConverter.supportedMediaTypes();
        // The TreeSet removes duplicates and sorts, so several types that share UTF-8 contribute a
        // single "utf-8" entry.
        final TreeSet<String> charsets = new TreeSet<>();
        for (MediaType mt : mediaTypes)
            charsets.add(mt.charset().name().toLowerCase(Locale.ROOT));
        return StringUtils.join(", ", charsets);
    }

    HttpRequest toHttp(final Request request) throws IOException {
        HttpRequest.Builder builder = new HttpRequest.Builder()
            .method(request.method())
            .url(qualifyUrl(request.urlString()).toString())
            .headers(resolveHeaders(request));

        Optional<RequestBody> bodyCandidate = request.body();

        if (bodyCandidate.isPresent()) {
            final RequestBody body = bodyCandidate.get();
            final MediaConverter converter = multiConverter.defaultConverter();
            // Media type and length are evaluated here, once, while the stream itself is obtained
            // only later in writeTo.
            final String mediaType = resolveMediaType(body).toString();
            final Optional<Long> contentLength = body.contentLength(converter);

            builder.body(new HttpRequestBody() {
                @Override
                public String contentType() {
                    return mediaType;
                }

                @Override
                public Optional<Long> contentLength() {
                    return contentLength;
                }

                @Override
                public void writeTo(OutputStream outputStream) throws IOException {
                    // Conversion to a stream is deferred to this point, so the body is not
                    // materialised until the HTTP layer actually writes it.
                    InputStream stream = body.toStream(converter);
                    Optional<Request.Listener> listener = request.listener();

                    if (listener.isPresent()) {
                        final Request.Listener _listener = listener.get();
                        // The listener sees onStart, then onProgress for each step of the copy,
                        // then onComplete. Any Throwable, including one thrown by onStart or
                        // onComplete, is reported through onFail.
                        try {
                            _listener.onStart();
                            IOUtils.copy(stream, outputStream, new IOUtils.Listener() {
                                @Override
                                public void call(long progress, long total) {
                                    _listener.onProgress(progress, total);
                                }
                            });
                            _listener.onComplete();
                        } catch (Throwable t) {
                            _listener.onFail(t);
                            // Rethrowing a Throwable compiles because t is effectively final and
                            // the try block can only throw IOException or unchecked exceptions.
                            throw t;
                        }
                    } else {
                        IOUtils.copy(stream, outputStream);
                    }
                }

                @Override
                public String toString() {
                    // This never throws, so logging the request cannot fail; an IOException is
                    // shown as its message instead.
                    String result;
                    try {
                        result = body.toString(converter);
                    } catch (IOException e) {
                        result = "[body]: " + e.getMessage();
                    }
                    return result;
                }
            });
        }

        return builder.build();
    }

    private MediaType resolveMediaType(RequestBody body) {
        Optional<MediaType> contentType = body.contentType();
        // The body's own content type wins, and the default converter's type is only used when the
        // body declares none.
        return contentType.isPresent() ? contentType.get() : multiConverter.defaultConverter().mediaType();
    }

    private URL qualifyUrl(String source) throws MalformedURLException {
        try {
            URI uri = new URI(source).normalize();

            // An absolute URL is built from the original source string, not the normalized URI;
            // the normalized parts are only used for relative input.
            if (uri.isAbsolute()) return new URL(source);
            else {
                // Relative URLs are resolved against the configured endpoint, or get "https" if only the scheme is missing.
                StringBuilder result = new StringBuilder();

                String scheme = uri.getScheme();
                String authority = uri.getAuthority();
                String path = uri.getPath();
                String query = uri.getQuery();
                String fragment = uri.getFragment();

                return new URL(result.append(
                    authority != null
                        ? (scheme == null ? "https" : scheme) + "://" + authority
                        : endpoint
                ).append(
                    path == null ? "" : path
                ).append(
                    query != null ? ("?" + query) : ""
                ).append(
                    fragment != null ? ("#" + fragment) : ""
                ).toString());
            }
        } catch (final URISyntaxException e) {
            // This anonymous subclass exposes the URISyntaxException through getCause, so the
            // original parse error is kept even though the thrown exception carries no message.
            throw new MalformedURLException() {
                @Override
                public Throwable getCause() {
                    return e;
                }
            };
        }
    }

    private String[] resolveHeaders(Request request) {
        String[] headerData = request.headers();

        StringArrayMap.Builder builder = new StringArrayMap.Builder(headerData);

        // A caller-supplied Accept header is kept, and the default is only filled in when the
        // request has none.
        if (builder.get("Accept").length() == 0) {
            builder.set("Accept", headerAccept);
        }

        if (builder.get("Accept-Charset").length() == 0) {
            builder.set("Accept-Charset", headerAcceptCharset);
        }

        String cacheControlHeader = request.cacheControl().toHeaderValue();

        // Cache-Control is only set when the request's cache-control yields a non-empty value.
        if (cacheControlHeader != null && cacheControlHeader.length() > 0)
            builder.set("Cache-Control", cacheControlHeader);

        return builder.build().toArray();
    }
}
