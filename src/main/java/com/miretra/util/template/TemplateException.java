/*
 * Checked exception whose message gets ': ' and the template text appended when a source is given;
 * the bare text stays available through getSource.
 */
package com.miretra.util.template;

/**
 * A template that cannot be parsed or used, with the template text when known.
 */
public class TemplateException extends Exception {

	private final String source;

	public TemplateException(String message) {
		this(message, null);
	}

	public TemplateException(String message, String source) {
		super(source != null ? message + ": " + source : message);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
