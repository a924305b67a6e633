/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.event.Observer;

/** Loads pages into a browser and reports navigation events. */
public interface Navigation {

	void loadUrl(String url);

	void stop();

	<E> void on(Class<E> type, Observer<E> observer);
}
