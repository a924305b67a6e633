/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.miretra.util.xml;

/**
 * An operation asked for in a state that does not allow it.
 */
public class StateException extends Exception {

	public StateException(String message) {
		super(message);
	}
}
