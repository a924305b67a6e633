/*
 * Checked exception carrying only a message, thrown for an unusable pattern.
 */
package com.miretra.util.pattern;

/**
 * A wildcard pattern that cannot be used.
 */
public class PatternException extends Exception {

	public PatternException(String message) {
		super(message);
	}
}
