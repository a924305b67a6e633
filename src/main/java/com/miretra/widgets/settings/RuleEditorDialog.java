/*
 * Settings dialog whose single page is a rule editor panel. open shows it modally and returns once
 * it closes. isCancelled then tells whether OK closed it.
 */
package com.miretra.widgets.settings;

import com.miretra.widgets.rules.RuleEditorPanel;

import java.awt.Component;

/**
 * A modal dialog around a {@link RuleEditorPanel}: the rules are edited in the panel's table, and
 * {@link #isCancelled()} tells whether the user confirmed them.
 */
public class RuleEditorDialog extends SettingsDialog {

	public RuleEditorDialog(Component owner, RuleEditorPanel editor) {
		super(owner, editor);
	}

	/** Shows the dialog modally for the given settings (the panel keeps its rules in its table). */
	public void open(Object model) {
		showDialog(model);
	}
}
