/*
 * Unchecked, so it can pass up through work code without being declared.
 */
package com.miretra.util.progress;

/**
 * Thrown from a progress check when the user has cancelled the work.
 */
public class CancelledException extends RuntimeException {

	public CancelledException() {
		super("Cancelled");
	}

	public CancelledException(String message) {
		super(message);
	}
}
