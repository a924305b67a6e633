/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.browser.callback;

/** Asked for the style sheet to add to each loaded page. */
@FunctionalInterface
public interface InjectCssCallback {

	Response on(Object params);

	/** The style sheet to inject. */
	final class Response {
		private final String css;

		private Response(String css) {
			this.css = css;
		}

		public static Response inject(String css) {
			return new Response(css);
		}

		public String css() {
			return css;
		}
	}
}
