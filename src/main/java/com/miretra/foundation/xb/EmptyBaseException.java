/*
 * A checked exception, so callers of a build must handle or declare it; the second constructor
 * keeps the underlying failure as the cause.
 */
package com.miretra.foundation.xb;

/**
 * Thrown when a build finds nothing to put in the model.
 */
public class EmptyBaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmptyBaseException(String message) {
		super(message);
	}

	public EmptyBaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
