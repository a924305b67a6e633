/*
 * Checked exception for a class file that cannot be read as one, optionally carrying the
 * underlying cause.
 */
package com.miretra.lang.java.model;

/**
 * Thrown when a class file cannot be read as one.
 */
public class ClassFileException extends Exception {

	public ClassFileException(String message) {
		super(message);
	}

	public ClassFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
