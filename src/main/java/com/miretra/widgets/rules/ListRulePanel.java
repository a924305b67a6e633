/*
 * Adds nothing of its own: the rule kind is handed to the pattern editor it extends, which does
 * all the editing.
 */
package com.miretra.widgets.rules;

import com.miretra.util.pattern.Rule;

/**
 * Editor for rules of three columns (enabled, input, output): the input and output patterns are
 * edited like a pattern pair.
 */
public class ListRulePanel extends PatternRulePanel {

	public ListRulePanel(Rule nature) {
		super(nature);
	}

}
