/*
 * Holds the actions it was attached to, in the order they were added. isSelected reads only the
 * first action and reports false when there are none. setSelected switches every action, and each
 * one that changes calls applyVisibility back on this listener. An action added twice appears
 * twice in the list.
 */
package com.miretra.widgets.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Shows or hides something when a {@link ToggleAction} is switched on or off. Its state is that of
 * the actions it listens to; setting it switches them.
 */
public abstract class ToggleListener {

	private final List<ToggleAction> actions = new ArrayList<ToggleAction>();

	public abstract void applyVisibility(Action action, boolean visible);

	/** Called by the action the listener is added to. */
	void attach(ToggleAction action) {
		actions.add(action);
	}

	/** Whether the actions listened to are on. */
	public boolean isSelected() {
		return !actions.isEmpty() && actions.get(0).isSelected();
	}

	/** Switches the actions listened to (and so shows or hides what this listener governs). */
	public void setSelected(boolean selected) {
		for (ToggleAction a : actions)
			a.setSelected(selected);
	}

}
