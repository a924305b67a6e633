/*
 * Checked exception raised when a method's bytecode cannot be decoded; it carries only a message.
 */
package com.miretra.lang.java.model;

/**
 * Thrown when a method's bytecode cannot be decoded.
 */
public class InvalidCodeException extends Exception {

	public InvalidCodeException(String message) {
		super(message);
	}
}
