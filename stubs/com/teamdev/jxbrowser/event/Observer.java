/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.event;

/** Receives events of one type. */
@FunctionalInterface
public interface Observer<E> {
	void on(E event);
}
