/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.dom;

import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.event.Observer;

/** An element of a page's DOM. */
public interface Element {

	/** The attribute's value, or null where the element has no such attribute. */
	String attributeValue(String name);

	void addEventListener(EventType type, Observer<Object> listener, boolean useCapture);
}
