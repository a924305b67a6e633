/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.net.Network;

/** A browser engine; none can be started here. */
public interface Engine {

	/** Always throws: there is no Chromium engine on this machine. */
	static Engine newInstance(EngineOptions options) {
		throw new IllegalStateException("No embedded browser engine is available (stand-in)");
	}

	EngineOptions options();

	Network network();

	HttpCache httpCache();

	Browser newBrowser();

	void close();

	/** The engine's disk cache. */
	interface HttpCache {
		void clearDiskCache(Runnable done);
	}
}
