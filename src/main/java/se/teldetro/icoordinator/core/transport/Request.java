package se.teldetro.icoordinator.core.transport;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.collection.StringArrayMap;

/**
 * Immutable view of a built request. Headers and tags are built once from the builder's maps.
 */
public class Request {

    final String method;
    final String url;
    final StringArrayMap headers;
    final StringArrayMap tags;
    /**
     * Body and listener are transient, so Java serialization leaves them out.
     */
    final transient Optional<RequestBody> body;
    final transient Optional<Request$Listener> listener;
    final CacheControl cacheControl;
    private final boolean allowRetries;

    Request(Request$Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
        this.headers = builder.headers.build();
        this.tags = builder.tags.build();
        this.body = builder.body;
        this.listener = builder.listener;
        this.cacheControl = builder.cacheControl;
        this.allowRetries = builder.allowRetries;
    }

    public String method() {
        return this.method;
    }

    public String urlString() {
        return this.url;
    }

    public String header(String name) {
        return this.headers.get(name);
    }

    public String[] headers() {
        return this.headers.toArray();
    }

    public String tag(String name) {
        return this.tags.get(name);
    }

    public String[] tags() {
        return this.tags.toArray();
    }

    public Optional<RequestBody> body() {
        return this.body;
    }

    public Optional<Request$Listener> listener() {
        return this.listener;
    }

    public CacheControl cacheControl() {
        return this.cacheControl;
    }

    public boolean allowRetries() {
        return this.allowRetries;
    }

    /**
     * The new builder starts with retries off, whatever this request had.
     */
    public Request$Builder newBuilder() {
        return new Request$Builder(this);
    }
}
