/*
 * Keeps its checked state under Swing's SELECTED_KEY, which check box items built from the action
 * follow. It starts unchecked, and isChecked treats any value other than Boolean.TRUE, null
 * included, as unchecked.
 */
package com.miretra.widgets.actions;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An on/off option of an options menu: its check box item shows the checked state, and choosing
 * the item runs the subclass's actionPerformed.
 */
public abstract class OptionsMenu extends AbstractAction {

	protected OptionsMenu(String label) {
		super(label);
		setChecked(false);
	}

	public void setChecked(boolean checked) {
		putValue(Action.SELECTED_KEY, checked);
	}

	public boolean isChecked() {
		return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
	}
}
