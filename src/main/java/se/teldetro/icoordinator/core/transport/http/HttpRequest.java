/*
 * Immutable description of an outgoing request, made through Builder: the method defaults to GET,
 * the URL is required, headers accumulate in a StringArrayMap builder and the body is optional.
 * HttpClient reads it to build OkHttp requests and also rebuilds one from OkHttp for error
 * reports.
 */
package se.teldetro.icoordinator.core.transport.http;

import java.util.List;
import java.util.Map;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.collection.StringArrayMap;

public class HttpRequest {

	private final String method;
	private final String url;
	private final StringArrayMap headers;
	private final Optional<HttpRequestBody> body;

	public String method() {
		return method;
	}

	public String url() {
		return url;
	}

	public String header(String name) {
		return headers.get(name);
	}

	public StringArrayMap headers() {
		return headers;
	}

	public Optional<HttpRequestBody> body() {
		return body;
	}

	HttpRequest(Builder builder) {
		this.method = builder.method;
		this.url = builder.url;
		this.headers = builder.headers.build();
		this.body = builder.body;
	}

	public static class Builder {

		String method = "GET";
		String url;
		StringArrayMap.Builder headers = new StringArrayMap.Builder();
		Optional<HttpRequestBody> body = Optional.empty();

		public Builder header(String name, String value) {
			headers.set(name, value);
			return this;
		}

		public Builder headers(String... values) {
			headers.setMany(values);
			return this;
		}

		/**
		 * Package-private; HttpClient uses it to copy OkHttp's header multimap, passing each value
		 * of each name to set in turn.
		 */
		Builder headers(Map<String, List<String>> headers) {
			for (Map.Entry<String, List<String>> headerEntry : headers.entrySet())
				for (String value : headerEntry.getValue())
					this.headers.set(headerEntry.getKey(), value);
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		public Builder method(String method) {
			this.method = method;
			return this;
		}

		/**
		 * A null body is stored as an empty Optional, so no body is sent.
		 */
		public Builder body(HttpRequestBody body) {
			this.body = Optional.ofNullable(body);
			return this;
		}

		/**
		 * Only the URL is checked; the method string is passed through unvalidated.
		 */
		public HttpRequest build() {
			if (url == null)
				throw new IllegalStateException("url == null");
			return new HttpRequest(this);
		}
	}

}
