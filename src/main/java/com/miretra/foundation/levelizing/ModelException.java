/*
 * Checked exception carrying a message and a separate source string, read back through getSource.
 */
package com.miretra.foundation.levelizing;

/**
 * Raised when a view model cannot be served: the message says what is missing, the source names
 * the class that found it.
 */
public class ModelException extends Exception {

	private final String source;

	public ModelException(String message, String source) {
		super(message);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
