/*
 * Builds a Response from an HttpResponse, choosing the MultiConverter's converter by the body's
 * Content-Type. A missing Content-Type is treated as application/octet-stream, and a response
 * without a body gets a null converter.
 */
package se.teldetro.icoordinator.core.transport;

import se.teldetro.icoordinator.core.transport.http.HttpResponse;
import se.teldetro.icoordinator.core.transport.http.HttpResponseBody;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.media.MediaConverter;
import se.teldetro.icoordinator.core.util.media.MediaType;
import se.teldetro.icoordinator.core.util.media.MultiConverter;

class ResponseTransformer {

    private final MultiConverter multiConverter;

    ResponseTransformer(MultiConverter multiConverter) {
        this.multiConverter = multiConverter;
    }

    Response fromHttp(HttpResponse response, String... tags) {
        return Response.of(response, converterFor(response), tags);
    }

    private MediaConverter converterFor(HttpResponse response) {
        MediaConverter result;

        Optional<HttpResponseBody> bodyCandidate = response.body();
        if (!bodyCandidate.isPresent()) {
            // A null converter is never used here, because Response.body() reports no body in this
            // case.
            result = null;
        } else {
            Optional<String> contentType = bodyCandidate.get().contentType();
            // For example, a body labelled "application/json; charset=utf-8" is parsed into a
            // MediaType and matched against the registered converters.
            result = multiConverter.converterFor(contentType.isPresent()
                ? MediaType.parse(contentType.get())
                : MediaType.APPLICATION_OCTET_STREAM);
        }

        return result;
    }
}
