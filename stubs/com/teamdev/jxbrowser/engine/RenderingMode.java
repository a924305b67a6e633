/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.engine;

/** How a browser paints: into a native window or into an off-screen image. */
public enum RenderingMode {
	HARDWARE_ACCELERATED, OFF_SCREEN
}
