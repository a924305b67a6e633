package com.miretra.widgets.rules;

import com.miretra.util.pattern.ParsedLine;

import java.awt.Component;

/**
 * Edits one rule line in a dialog.
 */
public interface RuleEditor {

	/** Shows the rule for editing; true when the user confirmed a valid rule. */
	boolean editRule(ParsedLine rule, String title, Component embedder);

}
