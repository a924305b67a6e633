package com.miretra.widgets.actions;

/**
 * Told which choice of an {@link ActionGroup} of exclusive choices the user picked.
 */
public interface GroupSelectionListener {

	/** @param item the handler of the choice picked */
	void itemSelected(Object item);
}
