/*
 * Immutable received response holding a status code, message, headers and an optional body, made
 * through Builder. HttpClient builds one for every OkHttp response and rejects with
 * createException() when the status is outside 2xx.
 */
package se.teldetro.icoordinator.core.transport.http;

import java.util.List;
import java.util.Map;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.collection.StringArrayMap;

public class HttpResponse {

	private final int code;
	private final String message;
	private final StringArrayMap headers;
	private final Optional<HttpResponseBody> body;

	public int code() {
		return code;
	}

	public String message() {
		return message;
	}

	public String header(String name) {
		return headers.get(name);
	}

	public Optional<HttpResponseBody> body() {
		return body;
	}

	public HttpResponseException createException() {
		return new HttpResponseException(this);
	}

	HttpResponse(Builder builder) {
		this.code = builder.code;
		this.message = builder.message;
		this.headers = builder.headers.build();
		this.body = builder.body;
	}

	public static class Builder {

		int code = 0;
		String message = "";
		StringArrayMap.Builder headers = new StringArrayMap.Builder();
		Optional<HttpResponseBody> body = Optional.empty();

		public Builder code(int code) {
			this.code = code;
			return this;
		}

		public Builder message(String message) {
			// A null message becomes "", so HttpResponseException's text never contains "null".
			this.message = message == null ? "" : message;
			return this;
		}

		public Builder headers(String... values) {
			headers.setMany(values);
			return this;
		}

		Builder headers(Map<String, List<String>> headers) {
			for (Map.Entry<String, List<String>> headerEntry : headers.entrySet())
				for (String value : headerEntry.getValue())
					this.headers.set(headerEntry.getKey(), value);
			return this;
		}

		public Builder body(HttpResponseBody body) {
			this.body = Optional.ofNullable(body);
			return this;
		}

		/**
		 * A code of 0, the builder default, means code() was never set, so build refuses it along
		 * with negative codes.
		 */
		public HttpResponse build() {
			if (code <= 0)
				throw new IllegalStateException("code <= 0");
			return new HttpResponse(this);
		}
	}
}
