/*
 * Builds a settings page with two radio buttons in one group, each followed by a wrapped
 * explanation label, plus an optional note. All of these are stacked in optionsBox at the top of
 * the page. Clicking either button calls notifyChanged. The two selection methods read and set the
 * choice as a single boolean.
 */
package com.miretra.widgets.wizard;

import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * A settings page offering a choice between two options, each with a line of explanation, and an
 * optional note below them. Subclasses may add more controls to {@link #optionsBox}. The first
 * option is chosen until the page is filled.
 */
public class BinaryChoicePanel extends SettingsPage {

	/** The column holding the two options and their texts. */
	protected final Box optionsBox = Box.createVerticalBox();

	private final JRadioButton first;

	private final JRadioButton second;

	public BinaryChoicePanel(String firstLabel, String firstText, String secondLabel, String secondText, String note) {
		// The first button starts selected, so the group never reports no choice.
		first = new JRadioButton(firstLabel, true);
		second = new JRadioButton(secondLabel);
		// The group makes selecting one button deselect the other.
		ButtonGroup group = new ButtonGroup();
		group.add(first);
		group.add(second);
		// Action events fire on user clicks and not on setSelected, so filling the page from code
		// does not call notifyChanged.
		ActionListener changed = e -> notifyChanged();
		first.addActionListener(changed);
		second.addActionListener(changed);
		optionsBox.add(first);
		optionsBox.add(explanation(firstText));
		optionsBox.add(second);
		optionsBox.add(explanation(secondText));
		// A null note adds nothing; an empty string still adds the spacer and an empty label.
		if (note != null) {
			optionsBox.add(Box.createVerticalStrut(8));
			optionsBox.add(explanation(note));
		}
		add(optionsBox, BorderLayout.NORTH);
	}

	private static JLabel explanation(String text) {
		// Strips a leading <html> so the text can sit inside the wrapping div; "<html>a<br>b"
		// becomes "a<br>b".
		String html = text.startsWith("<html>") ? text.substring("<html>".length()) : text;
		// The fixed 380px width makes the label wrap its text over several lines.
		JLabel label = new JLabel("<html><div style='width:380px'>" + html + "</div></html>");
		// The 24-pixel left inset indents the text under its button.
		label.setBorder(BorderFactory.createEmptyBorder(0, 24, 6, 0));
		return label;
	}

	/**
	 * The group deselects the other button, so false selects the second option.
	 */
	public void setFirstOptionSelected(boolean selected) {
		(selected ? first : second).setSelected(true);
	}

	public boolean isFirstOptionSelected() {
		return first.isSelected();
	}

}
