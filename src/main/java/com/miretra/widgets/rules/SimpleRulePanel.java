/*
 * Edits the input pattern of a rule line in an OK/Cancel dialog and writes the text into the line.
 * While the line reports an error, it shows the error and asks again. Cancel returns false at
 * once.
 */
package com.miretra.widgets.rules;

import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Editor for rules of a single pattern: one labelled text field. An invalid pattern is reported
 * and the dialog shown again, until the user enters a valid one or cancels.
 */
public class SimpleRulePanel extends PatternEditorBase {

	/**
	 * A single field is reused for every call, so it is refilled from the rule each time.
	 */
	private final JTextField field = new JTextField(40);

	public SimpleRulePanel(Rule nature) {
		super(nature);
	}

	public boolean editRule(ParsedLine rule, String title, Component embedder) {
		field.setText(rule.getInput());
		// The description is wrapped in html so the label can render markup from the rule kind.
		Object[] content = { new JLabel("<html>" + nature.getInputDescription() + ":"), field };
		if (JOptionPane.showConfirmDialog(embedder, content, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return false;
		}
		rule.setInput(field.getText());
		// The error is read right after setInput; null is taken to mean a valid pattern.
		if (rule.getError() == null) {
			return true;
		}
		JOptionPane.showMessageDialog(embedder, "Invalid pattern\n\n" + rule.getError().getMessage(), title,
				JOptionPane.ERROR_MESSAGE);
		// Each rejected try adds one call level, until OK with a valid pattern or Cancel ends the
		// chain.
		return editRule(rule, title, embedder);
	}

}
