/*
 * Checked exception, carrying a message only, that format parsing throws.
 */
package com.miretra.util.format;

/**
 * A name format that cannot be parsed, e.g. with an unknown token.
 */
public class FormatException extends Exception {

	public FormatException(String message) {
		super(message);
	}
}
