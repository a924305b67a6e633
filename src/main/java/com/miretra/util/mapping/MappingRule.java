/*
 * Holds a rule line whose input is a source pattern and whose output is a target pattern.
 */
package com.miretra.util.mapping;

import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;

/**
 * A transformation line mapping the names that match the source pattern to the target pattern.
 */
public class MappingRule extends ParsedLine {

	public MappingRule(Rule rule, String source, String target) {
		// Source becomes the line's input and target its output.
		super(rule, source, target);
	}
}
