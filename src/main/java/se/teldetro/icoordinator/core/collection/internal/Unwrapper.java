/*
 * Builds Promise continuations that turn a transport Response into a result. unwrapResponseAs
 * decodes the optional response body into the given reflective type. unwrapResponseAsVoid ignores
 * the response entirely, and both fulfill with null when there is nothing to return.
 */
package se.teldetro.icoordinator.core.collection.internal;

import java.lang.reflect.Type;

import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.ResponseBody;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public class Unwrapper {
    @SuppressWarnings("unchecked")
    public static<O> Promise.Then<Response, O> unwrapResponseAs(final Type type) {
        return new Promise.Then<Response, O>() {
            @Override
            public void onFulfill(Response result, Promise.F<O> fulfill, Promise.R reject) throws Exception {
                Optional<ResponseBody> body = result.body();
                if (body.isPresent()) {
                    fulfill.call(body.get().to(type));
                } else {
                    // A missing body is not an error: the promise is fulfilled with null rather
                    // than rejected, so callers must handle a null result.
                    fulfill.call(null);
                }
            }
        };
    }

    public static Promise.Then<Response, Void> unwrapResponseAsVoid() {
        return new Promise.Then<Response, Void>() {
            @Override
            public void onFulfill(Response result, Promise.F<Void> fulfill, Promise.R reject) throws Exception {
                fulfill.call(null);
            }
        };
    }
}
