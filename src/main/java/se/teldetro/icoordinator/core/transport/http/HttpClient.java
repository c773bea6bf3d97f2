/*
 * Sends HttpRequest values through OkHttp and delivers the outcome as a Promise of HttpResponse.
 * enqueue wraps each request in an HttpTask, which registers itself in pendingTaskQueue and builds
 * its OkHttp call at once, tagged with the current clearTag value. When the task's call runs, the
 * request is sent only if the task is still queued; a 2xx response fulfills the promise, any other
 * status rejects it with an HttpResponseException, and a transport failure rejects it with an
 * HttpRequestException unless the call was cancelled. reset drops queued tasks, cancels tagged
 * calls and empties the connection pool and cache, and the converters map OkHttp requests and
 * responses to and from this package's types.
 */
package se.teldetro.icoordinator.core.transport.http;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okio.BufferedSink;
import okio.Okio;

import se.teldetro.icoordinator.core.util.Optional;
import se.teldetro.icoordinator.core.util.async.Promise;

public class HttpClient {

	/**
	 * Settings read only by the HttpClient constructor, so changing them afterwards has no effect
	 * on an existing client; the cache is set up only when cacheFolderPath is non-null, and its
	 * default limit is 15 * 1024 * 1024 = 15,728,640 bytes.
	 */
	public static class Configuration {
		public final static long DEFAULT_TIMEOUT_IN_MS = 15000;
		public long connectTimeoutInMs = DEFAULT_TIMEOUT_IN_MS;
		public long writeTimeoutInMs = DEFAULT_TIMEOUT_IN_MS;
		public long readTimeoutInMs = DEFAULT_TIMEOUT_IN_MS;
		public boolean retryOnConnectionFailure = true;
		public int maxRequests = 64;
		public int maxRequestsPerHost = 4;
		public String cacheFolderPath = null;
		public long cacheSizeLimitInBytes = 15 * 1024 * 1024;
	}

	private final static OkHttpClient BASE_CLIENT = new OkHttpClient();

	/**
	 * Tasks that have been created but not started; call() removes its task before sending, and
	 * reset() empties the queue so that tasks not yet started send nothing.
	 */
	final ConcurrentLinkedQueue<Object> pendingTaskQueue = new ConcurrentLinkedQueue<Object>();
	/**
	 * Reset generation: each request is tagged with the value current when it is built, so reset()
	 * cancels only that generation; for example, requests built before the first reset carry 0 and
	 * later ones carry 1.
	 */
	final AtomicInteger clearTag = new AtomicInteger(0);
	/**
	 * Settings from the constructor are applied to this clone, so the static BASE_CLIENT itself is never
	 * changed.
	 */
	final OkHttpClient ok = BASE_CLIENT.clone();

	public HttpClient(Configuration configuration) {
		ok.setConnectTimeout(configuration.connectTimeoutInMs, TimeUnit.MILLISECONDS);
		ok.setWriteTimeout(configuration.writeTimeoutInMs, TimeUnit.MILLISECONDS);
		ok.setReadTimeout(configuration.readTimeoutInMs, TimeUnit.MILLISECONDS);
		ok.setRetryOnConnectionFailure(configuration.retryOnConnectionFailure);
		if (configuration.cacheFolderPath != null)
			ok.setCache(new Cache(new File(configuration.cacheFolderPath), configuration.cacheSizeLimitInBytes));
		// A clone shares BASE_CLIENT's dispatcher, so each instance gets its own: reset() cancels by tag
		// numbers that every instance counts from 0, and the limits below are per instance.
		ok.setDispatcher(new Dispatcher());
		Dispatcher dispatcher = ok.getDispatcher();
		dispatcher.setMaxRequests(configuration.maxRequests);
		dispatcher.setMaxRequestsPerHost(configuration.maxRequestsPerHost);
	}

	/**
	 * The tag is taken here, at enqueue time, because the HttpTask constructor builds the Call
	 * immediately.
	 */
	public Promise<HttpResponse> enqueue(HttpRequest request) {
		return new Promise<HttpResponse>(new HttpTask(request));
	}

	/**
	 * The queue is cleared before cancelling so that a task which has not started cannot slip
	 * through and send after the cancel; Cache.evictAll is what can throw IOException.
	 */
	public void reset() throws IOException {
		pendingTaskQueue.clear();
		// Cancels all requests tagged with the current tag; new requests get the next one.
		ok.cancel(clearTag.getAndIncrement());
		com.squareup.okhttp.ConnectionPool connectionPool = ok.getConnectionPool();
		if (connectionPool != null)
			connectionPool.evictAll();
		com.squareup.okhttp.Cache cache = ok.getCache();
		if (cache != null)
			cache.evictAll();
	}

	class HttpTask extends Promise.Task<HttpResponse> {

		final Call call;

		public HttpTask(HttpRequest request) {
			super();
			pendingTaskQueue.add(this);
			call = ok.newCall(toOkHttpRequest(request));
		}

		@Override
		public void call(final Promise.F<HttpResponse> fulfill, final Promise.R reject) {
			// remove fails after a reset or on a second run of the same task, so an OkHttp Call,
			// which can be executed only once, is never enqueued twice.
			if (!pendingTaskQueue.remove(this))
				return;
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					// A cancelled call, from abort() or reset(), ends silently without rejecting.
					if (!call.isCanceled())
						try {
							// Converting the request back can throw IOException when its body
							// length is read, so the fallback rejects with a plain exception that
							// keeps the original cause.
							reject.call(new HttpRequestException(fromOkHttpRequest(request), e));
						} catch (IOException ex) {
							reject.call(new Exception("HTTP request error. (" + ex.getMessage() + ")", e));
						}
				}

				@Override
				public void onResponse(Response response) {
					try {
						HttpResponse httpResponse = fromOkHttpResponse(response);
						int code = httpResponse.code();
						// Only 200 to 299 fulfill; for example, 204 fulfills, while 304 or 404
						// rejects with an exception that carries the whole response.
						if (200 <= code && code < 300)
							fulfill.call(httpResponse);
						else
							reject.call(httpResponse.createException());
					} catch (Throwable e) {
						// Any throw from reading the body, code(), fulfill or createException
						// ends up as a rejection.
						reject.call(e);
					}
				}
			});
		}

		/**
		 * Adapts the request body to OkHttp; an empty content length becomes -1, which OkHttp
		 * treats as an unknown length.
		 */
		private Request toOkHttpRequest(HttpRequest request) {
			RequestBody requestBody = null;
			Optional<HttpRequestBody> bodyOptional = request.body();
			if (bodyOptional.isPresent()) {
				final HttpRequestBody body = bodyOptional.get();
				requestBody = new RequestBody() {
					@Override
					public MediaType contentType() {
						return MediaType.parse(body.contentType());
					}

					@Override
					public long contentLength() throws IOException {
						return body.contentLength().orElse(-1L);
					}

					@Override
					public void writeTo(BufferedSink sink) throws IOException {
						body.writeTo(sink.outputStream());
					}
				};
			}
			// Headers.of takes alternating name and value strings, and the tag ties this call to
			// the current reset generation.
			return new Request.Builder()
					.method(request.method(), requestBody)
					.url(request.url())
					.headers(Headers.of(request.headers().toArray()))
					.tag(clearTag.get())
					.build();
		}

		/**
		 * Rebuilds an HttpRequest from the OkHttp request only to attach it to
		 * HttpRequestException; the body length is read once, eagerly, and -1 maps back to an
		 * empty Optional.
		 */
		final HttpRequest fromOkHttpRequest(Request request) throws IOException {
			HttpRequest.Builder builder = new HttpRequest.Builder()
					.method(request.method())
					.url(request.urlString())
					.headers(request.headers().toMultimap());
			RequestBody body = request.body();
			if (body != null) {
				final long contentLength = body.contentLength();
				builder.body(new HttpRequestBody() {
					@Override
					public String contentType() {
						return body.contentType().toString();
					}

					@Override
					public Optional<Long> contentLength() {
						return contentLength == -1 ? Optional.<Long> empty() : Optional.of(contentLength);
					}

					@Override
					public void writeTo(OutputStream stream) throws IOException {
						body.writeTo(Okio.buffer(Okio.sink(stream)));
					}
				});
			}
			return builder.build();
		}

		/**
		 * Type and length are captured once when the response arrives, with a null type or a -1
		 * length becoming empty; the caller owns the body and must close it.
		 */
		final HttpResponse fromOkHttpResponse(Response response) throws IOException {
			HttpResponse.Builder builder = new HttpResponse.Builder()
					.code(response.code())
					.message(response.message())
					.headers(response.headers().toMultimap());
			ResponseBody body = response.body();
			if (body != null) {
				MediaType type = body.contentType();
				final Optional<String> optionalType = type != null ? Optional.of(type.toString()) : Optional.<String> empty();
				final long contentLength = body.contentLength();
				final Optional<Long> optionalLength = contentLength != -1 ? Optional.of(contentLength) : Optional.<Long> empty();
				builder.body(new HttpResponseBody() {
					@Override
					public Optional<String> contentType() {
						return optionalType;
					}

					@Override
					public Optional<Long> contentLength() {
						return optionalLength;
					}

					@Override
					public InputStream toStream() {
						try {
							// OkHttp's byteStream declares IOException, which the HttpResponseBody
							// interface does not allow, so it is rethrown unchecked.
							return body.byteStream();
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
					}

					@Override
					public void close() throws IOException {
						body.close();
					}
				});
			}
			return builder.build();
		}

		/**
		 * Cancelling makes onFailure see isCanceled(), so the promise is not rejected by this
		 * call.
		 */
		@Override
		public void abort() {
			call.cancel();
		}
	}

}
