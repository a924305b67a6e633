/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.frame;

import java.util.Optional;

import com.teamdev.jxbrowser.dom.Document;

/** A frame of a loaded page. */
public interface Frame {

	boolean isMain();

	Optional<Document> document();
}
