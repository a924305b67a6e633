/*
 * ParsedLine holding a rule kind with a source and a target pattern; all its behaviour is
 * inherited from ParsedLine.
 */
package com.miretra.util.transform;

import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;

/**
 * A transformation line: names matching the source pattern are mapped to the target pattern, by
 * the given rule kind. Equal when source and target are.
 */
public class Transformation extends ParsedLine {

	public Transformation(Rule rule, String source, String target) {
		super(rule, source, target);
	}
}
