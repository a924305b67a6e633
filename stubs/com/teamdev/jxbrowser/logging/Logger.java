/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.logging;

/** The library's log level. */
public final class Logger {

	private static Level level = Level.INFO;

	private Logger() {
	}

	public static void level(Level newLevel) {
		// This only stores the level for level() to return, since nothing in this stub logs;
		// JxBrowser's Logger sets how much the library logs.
		level = newLevel;
	}

	public static Level level() {
		return level;
	}
}
