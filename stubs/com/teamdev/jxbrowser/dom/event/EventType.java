/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.dom.event;

/** DOM event names. */
public enum EventType {
	/**
	 * Only CLICK exists in this stub; JxBrowser's EventType has many more DOM events.
	 */
	CLICK
}
