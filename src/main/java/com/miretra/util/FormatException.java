/*
 * Checked exception that carries only a message about badly formatted text.
 */
package com.miretra.util;

/**
 * Text that is not in the expected format.
 */
public class FormatException extends Exception {

	public FormatException(String message) {
		super(message);
	}
}
