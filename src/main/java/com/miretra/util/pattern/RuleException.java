/*
 * Holds a compile failure of a rule line. The message has the pattern text appended, and the
 * pattern is also kept separately.
 */
package com.miretra.util.pattern;

/**
 * A rule line that cannot be compiled, with the pattern text when known.
 */
public class RuleException extends Exception {

	private final String pattern;

	public RuleException(String message, String pattern) {
		// For example, message "Bad" with pattern "x*" gives "Bad: x*". A null pattern leaves the
		// message unchanged.
		super(pattern != null ? message + ": " + pattern : message);
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
