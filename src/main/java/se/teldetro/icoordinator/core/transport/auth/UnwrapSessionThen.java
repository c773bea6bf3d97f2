/*
 * Turns a token endpoint reply into a session. With no body it rejects with
 * AuthenticationException. Otherwise the body is deserialized into OAuth2Response and its lifetime
 * is shifted by the configured margin. The response's refresh-token tag serves as fallback when
 * the reply lacks a refresh token.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.transport.ResponseBody;
import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

class UnwrapSessionThen extends Promise.Then<Response, OAuth2Session> {
    final OAuth2Client client;

    UnwrapSessionThen(OAuth2Client client) {
        this.client = client;
    }

    @Override
    public void onFulfill(Response response, Promise.F<OAuth2Session> fulfill, Promise.R reject) throws Exception {

        final Optional<ResponseBody> body = response.body();

        if (!body.isPresent()) {

            reject.call(new AuthenticationException("No session retrieved from server."));

        } else {

            final OAuth2Response oAuth2Response = body.get().to(OAuth2Response.class);

            final Optional<Integer> expiresInSeconds = oAuth2Response.expiresIn();

            if (expiresInSeconds.isPresent()) {

                // For example, 60 + (-120) = -60, so a token that lives less than the margin is
                // stored already expired.
                oAuth2Response.setExpiresIn(expiresInSeconds.get() + client.configuration.tokenExpirySafetyMarginInSeconds);
            }

            fulfill.call(OAuth2Session.create(oAuth2Response, response.tag("oauth2client:refresh_token")));
        }
    }
}
