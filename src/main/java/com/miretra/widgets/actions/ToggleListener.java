package com.miretra.widgets.actions;

import javax.swing.Action;

/**
 * Shows or hides something when a {@link ToggleAction} is switched on or off.
 */
public abstract class ToggleListener {

	public abstract void applyVisibility(Action action, boolean visible);

}
