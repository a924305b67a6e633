/*
 * A plain flag plus a callback. The driving ToggleAction sets the flag before it calls
 * onFlattenToggled, so the callback can read isSelected and see the new value.
 */
package com.miretra.widgets.actions;

import javax.swing.Action;

/**
 * An on/off option driven by a {@link ToggleAction}: it keeps its state and is told when the
 * action switches it.
 */
public abstract class ToggleOption {

	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	/** Sets the state without telling anyone; used when restoring saved options. */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Called by the action after the state changed. */
	public abstract void onFlattenToggled(Action action, boolean isOn);

}
