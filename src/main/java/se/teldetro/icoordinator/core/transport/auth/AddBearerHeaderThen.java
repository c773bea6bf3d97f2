/*
 * Takes an access token, copies the stored request through newBuilder with an Authorization header
 * of the form Bearer plus token, and sends that copy through the OAuth2Client's underlying client,
 * settling with the outcome of that send.
 */
package se.teldetro.icoordinator.core.transport.auth;

import se.teldetro.icoordinator.core.transport.Request;
import se.teldetro.icoordinator.core.transport.Response;
import se.teldetro.icoordinator.core.util.async.Promise;

class AddBearerHeaderThen extends Promise.Then<String, Response> {
    final OAuth2Client client;
    final Request request;

    AddBearerHeaderThen(OAuth2Client client, Request request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public void onFulfill(String accessToken, Promise.F<Response> fulfill, Promise.R reject) {

        client.client.enqueue(request.newBuilder()
                .header("Authorization", "Bearer " + accessToken)
                .build()).then(fulfill, reject);
    }
}
