/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An answer to an intercepted request, written by the application. */
public interface UrlRequestJob {

	void write(byte[] data);

	void complete();

	/** The status and headers of the answer. */
	final class Options {
		private final String requestId;
		private final HttpStatus status;
		private final List<HttpHeader> headers;

		private Options(Builder b) {
			requestId = b.requestId;
			status = b.status;
			headers = Collections.unmodifiableList(new ArrayList<>(b.headers));
		}

		public static Builder newBuilder(String requestId, HttpStatus status) {
			return new Builder(requestId, status);
		}

		public String requestId() {
			return requestId;
		}

		public HttpStatus status() {
			return status;
		}

		public List<HttpHeader> httpHeaders() {
			return headers;
		}

		/** Collects the status and headers. */
		public static final class Builder {
			private final String requestId;
			private final HttpStatus status;
			private final List<HttpHeader> headers = new ArrayList<>();

			private Builder(String requestId, HttpStatus status) {
				this.requestId = requestId;
				this.status = status;
			}

			public Builder addHttpHeader(HttpHeader header) {
				headers.add(header);
				return this;
			}

			public Options build() {
				return new Options(this);
			}
		}
	}
}
