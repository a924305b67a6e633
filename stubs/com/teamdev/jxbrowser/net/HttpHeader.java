/*
 * Stand-in for the embedded browser library (a commercial Chromium renderer that cannot be had here).
 * Engine.newInstance always throws, so callers fall back to their plain Swing HTML pane.
 */
package com.teamdev.jxbrowser.net;

/** A name and value of an HTTP header. */
public record HttpHeader(String name, String value) {

	public static HttpHeader of(String name, String value) {
		return new HttpHeader(name, value);
	}
}
