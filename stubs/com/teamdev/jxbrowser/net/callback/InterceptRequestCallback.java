/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;

/** Decides, for each request, whether the application answers it or the network does. */
@FunctionalInterface
public interface InterceptRequestCallback {

	Response on(Params params);

	/** The request being decided. */
	interface Params {
		UrlRequest urlRequest();
	}

	/** The decision: answer with a job, or let the request proceed. */
	final class Response {
		private final UrlRequestJob job;

		private Response(UrlRequestJob job) {
			this.job = job;
		}

		public static Response intercept(UrlRequestJob job) {
			return new Response(job);
		}

		public static Response proceed() {
			return new Response(null);
		}

		public boolean intercepted() {
			return job != null;
		}

		public UrlRequestJob job() {
			return job;
		}
	}
}
