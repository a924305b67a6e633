/*
 * Holds a rule failure where output variables do not all refer to input wildcards.
 */
package com.miretra.util.pattern;

/**
 * An output pattern whose variables do not all refer to a wildcard of the input pattern.
 */
public class UnpairedVariableException extends RuleException {

	public UnpairedVariableException(String input, String output) {
		// The input is what RuleException appends to the message.
		super("The variables of '" + output + "' do not all refer to a wildcard of the input", input);
	}
}
