/*
 * Two-option settings page built on the binary choice panel. The second option is read and set as
 * the negation of the first. Any control registered with the page as an action listener reports a
 * change through notifyChanged. Every time the page is shown, populate refreshes its controls from
 * the model first.
 */
package com.miretra.widgets.settings;

import com.miretra.widgets.wizard.BinaryChoicePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;

/**
 * A two-option settings page whose own controls, added to {@link #box}, report changes through
 * it as an ActionListener. Each time the page is shown it is brought up to date from the model
 * by {@link #populate(Object)}.
 */
public abstract class DualOptionPage extends BinaryChoicePanel implements ActionListener {

	/** The column holding the options, for subclasses' own controls. */
	protected final Box box;

	public DualOptionPage(String firstLabel, String firstText, String secondLabel, String secondText, String note) {
		super(firstLabel, firstText, secondLabel, secondText, note);
		// box refers to the same column as optionsBox.
		box = optionsBox;
	}

	public void setSecondSelected(boolean selected) {
		// Selecting the second option means deselecting the first; there is no state with neither
		// selected.
		setFirstOptionSelected(!selected);
	}

	public boolean isSecondSelected() {
		return !isFirstOptionSelected();
	}

	@Override
	public void activate(Object model) {
		// populate runs before the inherited activate, so that step already sees controls filled
		// from the model.
		populate(model);
		super.activate(model);
	}

	/** Brings the page's controls up to date with the model. */
	protected abstract void populate(Object model);

	@Override
	public void actionPerformed(ActionEvent e) {
		notifyChanged();
	}

}
