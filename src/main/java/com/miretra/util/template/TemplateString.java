/*
 * Template with separator '\0', built through the constructor that accepts an empty text and turns
 * parse errors, including a leading '!', into IllegalArgumentException.
 */
package com.miretra.util.template;

/**
 * A text with <code>{name}</code> variables, such as a command line argument. The text has no
 * separator; its parts are the literal runs and the variables. A "{" without "}" is refused with
 * an IllegalArgumentException.
 */
public class TemplateString extends Template {

	public TemplateString(String text) {
		super(text, '\0');
	}
}
