/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.miretra.util.xml.errors;

/**
 * A descriptor element (e.g. of a windowlet) that lacks what it must define.
 */
public class DescriptorException extends Exception {

	public DescriptorException(String message) {
		super(message);
	}
}
