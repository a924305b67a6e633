/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.browser;

import java.util.Optional;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;

/** A browser made by an engine. */
public interface Browser {

	Navigation navigation();

	Optional<Frame> mainFrame();

	/** Registers the callback of the given type, replacing any before it. */
	<C> void set(Class<C> type, C callback);
}
