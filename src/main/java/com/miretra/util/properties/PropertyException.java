/*
 * An unchecked exception for a missing or malformed property, built from a message or from a
 * cause.
 */
package com.miretra.util.properties;

/**
 * A property that is missing or holds a value of the wrong form.
 */
public class PropertyException extends RuntimeException {

	public PropertyException(String message) {
		super(message);
	}

	public PropertyException(Throwable cause) {
		super(cause);
	}
}
