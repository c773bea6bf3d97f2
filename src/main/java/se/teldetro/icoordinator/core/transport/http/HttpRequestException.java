/*
 * Transport-level failure paired with the request that caused it; the message reads, for example,
 * "Request failed: 'GET /items'."
 */
package se.teldetro.icoordinator.core.transport.http;

public class HttpRequestException extends Exception {

	private final HttpRequest request;

	public HttpRequestException(HttpRequest request, Throwable e) {
		super("Request failed: '" + request.method() + " " + request.url() + "'.", e);
		this.request = request;
	}

	public HttpRequest httpRequest() {
		return request;
	}

}
