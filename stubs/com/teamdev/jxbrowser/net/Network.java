/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.net;

/** An engine's network layer. */
public interface Network {

	/** Registers the callback of the given type, replacing any before it. */
	<C> void set(Class<C> type, C callback);

	UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options);
}
