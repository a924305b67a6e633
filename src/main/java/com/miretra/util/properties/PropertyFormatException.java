/*
 * A PropertyException for text that does not parse as the expected type, such as an int.
 */
package com.miretra.util.properties;

/**
 * A property value that does not have the expected form (e.g. a number).
 */
public class PropertyFormatException extends PropertyException {

	public PropertyFormatException(String message) {
		super(message);
	}
}
