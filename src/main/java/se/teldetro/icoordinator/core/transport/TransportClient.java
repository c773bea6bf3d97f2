/*
 * Sends transport Requests over an HttpClient and delivers Responses through promises.
 * RequestTransformer builds each HTTP request, HttpClient enqueues it, and on fulfilment
 * ResponseTransformer maps the HttpResponse back, attaching the request's tags. An offline flag
 * makes enqueue reject at once with TransportOfflineException. Instances come from Builder, which
 * insists on both a configuration and a multi-converter.
 */
package se.teldetro.icoordinator.core.transport;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import se.teldetro.icoordinator.core.transport.http.HttpClient;
import se.teldetro.icoordinator.core.transport.http.HttpResponse;
import se.teldetro.icoordinator.core.util.async.Promise;
import se.teldetro.icoordinator.core.util.async.PromiseUtils;
import se.teldetro.icoordinator.core.util.media.MultiConverter;

public class TransportClient implements Client {

    /**
     * The AtomicBoolean makes a setOffline call from one thread visible to enqueue on another; it
     * is only checked when a request starts, so requests already in flight continue.
     */
    private final AtomicBoolean isOffline = new AtomicBoolean(false);

    private final HttpClient client;
    private final RequestTransformer requestTransformer;
    final ResponseTransformer responseTransformer;

    TransportClient(Builder builder) {
        client = new HttpClient(builder.configuration);
        requestTransformer = new RequestTransformer(builder.multiConverter, builder.configuration.endpoint);
        responseTransformer = new ResponseTransformer(builder.multiConverter);
    }

    @Override
    public Promise<Response> enqueue(final Request request) {
        if (isOffline.get())
            return PromiseUtils.rejectWith(new TransportOfflineException());

        Promise<Response> promise;
        // Any Throwable from building or enqueuing the request, such as a MalformedURLException
        // for a bad URL, becomes a rejected promise instead of being thrown to the caller.
        try {
            promise = client.enqueue(requestTransformer.toHttp(request))
                .then(new Promise.Then<HttpResponse, Response>() {
                    @Override
                    public void onFulfill(HttpResponse value, Promise.F<Response> fulfill, Promise.R reject) throws Exception {
                        fulfill.call(responseTransformer.fromHttp(value, request.tags()));
                    }
                }
            );
        } catch (final Throwable throwable) {
            promise = PromiseUtils.rejectWith(throwable);
        }

        return promise;
    }

    public void setOffline(boolean offline) {
        isOffline.set(offline);
    }

    @Override
    public void reset() throws IOException {
        client.reset();
    }

    public static class Configuration extends HttpClient.Configuration {
        /**
         * Base that relative request URLs are appended to.
         */
        public String endpoint = "http://localhost";
    }

    public static class Builder {

        Configuration configuration;
        MultiConverter multiConverter;

        public Builder configuration(Configuration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder multiConverter(MultiConverter multiConverter) {
            this.multiConverter = multiConverter;
            return this;
        }

        public TransportClient build() {
            // Both checks run before construction, since the constructor reads
            // configuration.endpoint and passes multiConverter to both transformers.
            if (configuration == null)
                throw new IllegalArgumentException("No configuration provided to client.");
            if (multiConverter == null)
                throw new IllegalArgumentException("No multi-converter provided to client.");

            return new TransportClient(this);
        }
    }
}
