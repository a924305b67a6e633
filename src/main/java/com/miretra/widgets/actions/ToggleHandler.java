package com.miretra.widgets.actions;

import javax.swing.Action;

/**
 * Told when a {@link ToggleAction} is switched on or off.
 */
public abstract class ToggleHandler {

	public abstract void toggled(Action source, boolean selected);

}
