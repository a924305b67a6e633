/*
 * Checked exception carrying only a message, thrown when a name cannot be split.
 */
package com.miretra.util.naming;

/**
 * A name that does not fit a naming policy.
 */
public class NameFormatException extends Exception {

	public NameFormatException(String message) {
		super(message);
	}
}
