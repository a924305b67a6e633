/*
 * Keeps two parallel lists in step, so the button at index i stands for the value at index i. A
 * ButtonGroup lets at most one of the buttons be selected at a time. Each added button reports its
 * own selection to the group listener, so the listener hears of user clicks and of
 * setSelectedIndex or select alike. Lookup by value goes through values.indexOf, so when values
 * repeat, the first equal one wins.
 */
package com.miretra.widgets.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

/**
 * A set of exclusive choices, each a button (or an action given a toggle button) with a value;
 * selecting one tells the listener.
 */
public class ChoiceGroup {

	private final ChoiceListener listener;

	private final ButtonGroup group = new ButtonGroup();

	private final List<AbstractButton> buttons = new ArrayList<AbstractButton>();

	private final List<Object> values = new ArrayList<Object>();

	public ChoiceGroup(ChoiceListener listener) {
		this.listener = listener;
	}

	/** Adds a choice shown by the button. */
	public AbstractButton addChoice(AbstractButton button, Object value) {
		buttons.add(button);
		values.add(value);
		group.add(button);
		// Reacts only on the selecting side. When a button is chosen, the button it replaces also
		// sends a deselect event, and this check ignores that event, so each switch reaches the
		// listener once.
		button.addItemListener(e -> {
			if (button.isSelected()) {
				listener.choiceChanged(this);
			}
		});
		return button;
	}

	/** Adds a choice shown by a toggle button for the action. */
	public AbstractButton addChoice(Action action, Object value) {
		JToggleButton b = new JToggleButton(action);
		// With an icon, the button hides the action's name. The tooltip set next carries the name
		// in either case.
		if (action.getValue(Action.SMALL_ICON) != null) {
			b.setHideActionText(true);
		}
		// String.valueOf turns a missing name into the text "null".
		b.setToolTipText(String.valueOf(action.getValue(Action.NAME)));
		return addChoice(b, value);
	}

	public int getButtonCount() {
		return buttons.size();
	}

	public AbstractButton getButton(int i) {
		return buttons.get(i);
	}

	public int getChoiceCount() {
		return values.size();
	}

	public Object getChoice(int i) {
		return values.get(i);
	}

	/** Same as {@link #getChoice(int)}. */
	public Object getItemAt(int i) {
		return values.get(i);
	}

	/** Index of the chosen button, or -1. */
	public int getSelectedIndex() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}

	/** Value of the chosen button, or null when none is chosen. */
	public Object getSelectedValue() {
		int i = getSelectedIndex();
		return i < 0 ? null : values.get(i);
	}

	public void setSelectedIndex(int i) {
		// Out-of-range indexes are ignored and leave the current choice as it is. That includes
		// the -1 that select passes for a value the group lacks.
		if (i >= 0 && i < buttons.size()) {
			buttons.get(i).setSelected(true);
		}
	}

	/** Chooses the button of the value, if there is one. */
	public void select(Object value) {
		setSelectedIndex(values.indexOf(value));
	}

}
