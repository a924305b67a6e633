/*
 * Holds an exclude line whose text is the pattern of the items to leave out.
 */
package com.miretra.util.patterns;

import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;

/**
 * An exclude line: the pattern of the items to leave out of a model.
 */
public class ExcludePattern extends ParsedLine {

	public ExcludePattern(Rule rule, String pattern) {
		// The one-text constructor is used, so a multi-column rule parses the text into parts.
		super(rule, pattern);
	}
}
