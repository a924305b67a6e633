/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.dom;

import java.util.List;

/** The DOM of a loaded page. */
public interface Document {

	List<Element> findElementsByTagName(String tagName);
}
