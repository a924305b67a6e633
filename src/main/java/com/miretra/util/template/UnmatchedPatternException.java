/*
 * TemplateException naming the output template in its message and recording the input template as
 * its source.
 */
package com.miretra.util.template;

/**
 * An output template whose variables do not all find a counterpart in the input template.
 */
public class UnmatchedPatternException extends TemplateException {

	public UnmatchedPatternException(String from, String to) {
		super("The variables of '" + to + "' do not fit the pattern", from);
	}
}
