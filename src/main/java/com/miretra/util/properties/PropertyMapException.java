/*
 * A PropertyException for failures while filling an object from properties, built from a message
 * or from a cause.
 */
package com.miretra.util.properties;

/**
 * A failure while reading a set of properties into an object.
 */
public class PropertyMapException extends PropertyException {

	public PropertyMapException(String message) {
		super(message);
	}

	public PropertyMapException(Throwable cause) {
		super(cause);
	}
}
