/*
 * Shared state of the rule editors. The rule kind is fixed at construction and read by subclasses
 * to describe their fields. The footer text is only stored and returned here, and editRule is left
 * to subclasses.
 */
package com.miretra.widgets.rules;

import com.miretra.util.pattern.Rule;

/**
 * Base of the rule editors: keeps the rule kind (nature) whose lines it edits and an optional
 * help footer shown under the syntax help.
 */
public abstract class PatternEditorBase implements RuleEditor {

	protected final Rule nature;

	private String helpFooter;

	protected PatternEditorBase(Rule nature) {
		this.nature = nature;
	}

	/** Extra help shown under the syntax help, or null for none. */
	public String getHelpFooter() {
		return helpFooter;
	}

	public void setHelpFooter(String helpFooter) {
		this.helpFooter = helpFooter;
	}

}
