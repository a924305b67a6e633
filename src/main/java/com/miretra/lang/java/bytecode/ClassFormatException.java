/*
 * Signals bytes that could not be read as a class file; the readers pass the underlying failure as
 * the cause.
 */
package com.miretra.lang.java.bytecode;

/**
 * Thrown when bytes that should hold a class file do not.
 */
public class ClassFormatException extends Exception {

	public ClassFormatException(String message) {
		super(message);
	}

	public ClassFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
