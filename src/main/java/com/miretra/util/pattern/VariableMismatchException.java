/*
 * Holds a rule failure where a variable's kind does not fit its wildcard.
 */
package com.miretra.util.pattern;

/**
 * A variable of an output pattern whose kind does not fit the wildcard it refers to.
 */
public class VariableMismatchException extends RuleException {

	public VariableMismatchException(String message, String pattern) {
		super(message, pattern);
	}
}
