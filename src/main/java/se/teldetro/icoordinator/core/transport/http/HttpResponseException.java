/*
 * Rejection value for a non-2xx response that keeps the whole response, so callers can read its
 * headers and body.
 */
package se.teldetro.icoordinator.core.transport.http;

import se.teldetro.icoordinator.core.util.Optional;

public class HttpResponseException extends Exception {

	private final HttpResponse response;

	public HttpResponseException(HttpResponse response) {
		// For example, code 404 with message "Not Found" gives "404 Not Found".
		super(response.code() + " " + response.message());
		this.response = response;
	}

	public HttpResponse httpResponse() {
		return response;
	}

	/**
	 * Appends on a new line whatever the body's toString() returns; the body stream itself is not
	 * read.
	 */
	public String getDetailedMessage() {
		String message = getMessage();
		Optional<HttpResponseBody> bodyOptional = response.body();
		if (bodyOptional.isPresent()) {
			message += "\n" + bodyOptional.get().toString();
		}
		return message;
	}
}
