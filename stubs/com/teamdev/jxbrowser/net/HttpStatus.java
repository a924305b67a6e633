/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.net;

/** HTTP status codes. */
public enum HttpStatus {
	/**
	 * Only these two codes exist in this stub; JxBrowser's HttpStatus has many more HTTP codes.
	 */
	OK(200), NOT_FOUND(404);

	private final int code;

	HttpStatus(int code) {
		this.code = code;
	}

	public int code() {
		return code;
	}
}
