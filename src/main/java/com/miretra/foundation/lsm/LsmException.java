/*
 * Unchecked exception for levelized structure map failures, with an optional cause for wrapping a
 * lower-level error.
 */
package com.miretra.foundation.lsm;

/**
 * A failure while working on a levelized structure map.
 */
public class LsmException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LsmException(String message) {
		super(message);
	}

	public LsmException(String message, Throwable cause) {
		super(message, cause);
	}
}
