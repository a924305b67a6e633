/*
 * Checked and carrying a message only, so callers must declare or catch it.
 */
package com.miretra.util.errors;

/**
 * Work given up on purpose (e.g. the user declined to go on); ends the work without an error message.
 */
public class AbortedException extends Exception {

	public AbortedException(String message) {
		super(message);
	}
}
