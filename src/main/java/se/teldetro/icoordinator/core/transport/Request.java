package se.teldetro.icoordinator.core.transport;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.collection.StringArrayMap;
import java.net.URL;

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
    final transient Optional<Request.Listener> listener;
    final CacheControl cacheControl;
    private final boolean allowRetries;

    Request(Request.Builder builder) {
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

    public Optional<Request.Listener> listener() {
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
    public Request.Builder newBuilder() {
        return new Request.Builder(this);
    }

    /**
     * Mutable request spec; build() requires a URL.
     */
    public static class Builder {
        String method;
        String url;
        final StringArrayMap.Builder headers;
        final StringArrayMap.Builder tags;
        Optional<RequestBody> body;
        Optional<Request.Listener> listener;
        CacheControl cacheControl;
        boolean allowRetries;

        /**
         * Defaults are a GET with no body and no listener, retries off, and a CacheControl with no
         * max-age and no flags.
         */
        public Builder() {
            this.method = "GET";
            this.url = null;
            this.body = Optional.empty();
            this.listener = Optional.empty();
            this.allowRetries = false;
            this.headers = new StringArrayMap.Builder();
            this.tags = new StringArrayMap.Builder();
            this.cacheControl = new CacheControl.Builder().build();
        }

        Builder(final Request request) {
            // allowRetries is not carried over; a copy must call allowRetries() again to keep retries
            // on.
            this.allowRetries = false;
            this.method = request.method;
            this.url = request.url;
            this.headers = request.headers.newBuilder();
            this.tags = request.tags.newBuilder();
            this.body = request.body;
            this.listener = request.listener;
            this.cacheControl = request.cacheControl;
        }

        public Request.Builder url(final String url) {
            this.url = url;
            return this;
        }

        /**
         * A null URL throws NullPointerException at toString.
         */
        public Request.Builder url(final URL url) {
            return this.url(url.toString());
        }

        public Request.Builder header(final String name, final String value) {
            this.headers.set(name, value);
            return this;
        }

        public Request.Builder headers(final String... nameValues) {
            this.headers.setMany(nameValues);
            return this;
        }

        public Request.Builder tag(final String name, final String value) {
            this.tags.set(name, value);
            return this;
        }

        public Request.Builder tags(final String... nameValues) {
            this.tags.setMany(nameValues);
            return this;
        }

        /**
         * A null body becomes an empty Optional.
         */
        public Request.Builder method(final String method, final RequestBody requestBody) {
            this.method = method;
            this.body = Optional.ofNullable(requestBody);
            return this;
        }

        /**
         * get() and delete() leave any earlier body in place; only method(), post() and put() replace
         * it.
         */
        public Request.Builder get() {
            this.method = "GET";
            return this;
        }

        public Request.Builder post(final RequestBody requestBody) {
            this.method = "POST";
            this.body = Optional.ofNullable(requestBody);
            return this;
        }

        public Request.Builder put(final RequestBody requestBody) {
            this.method = "PUT";
            this.body = Optional.ofNullable(requestBody);
            return this;
        }

        public Request.Builder delete() {
            this.method = "DELETE";
            return this;
        }

        public Request.Builder listener(final Request.Listener listener) {
            this.listener = Optional.of(listener);
            return this;
        }

        public Request.Builder cacheControl(final CacheControl cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public Request.Builder allowRetries() {
            this.allowRetries = true;
            return this;
        }

        public Request build() {
            // A URL is the one required field; every other field has a default.
            if (this.url == null) {
                throw new IllegalStateException("Request missing URL.");
            }
            return new Request(this);
        }
    }

    /**
     * Only onProgress is not deprecated.
     */
    public interface Listener {
        @Deprecated
        void onStart();

        void onProgress(long current, long total);

        @Deprecated
        void onFail(Throwable throwable);

        @Deprecated
        void onComplete();
    }
}
