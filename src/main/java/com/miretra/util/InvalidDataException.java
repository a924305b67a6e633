/*
 * Checked exception for invalid file data, optionally wrapping the exception that exposed the
 * problem.
 */
package com.miretra.util;

/**
 * Data read from a file that is not valid.
 */
public class InvalidDataException extends Exception {

	public InvalidDataException(String message) {
		super(message);
	}

	public InvalidDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
