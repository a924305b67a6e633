/*
 * A shared enabled flag pushed to every attached action. Actions join through the package-private
 * attach method and then follow every later setEnabled.
 */
package com.miretra.widgets.actions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;

/**
 * The enabled state of one or more actions: each action given it takes its state and follows
 * every change of it.
 */
public final class ActionState {

	/**
	 * Copy-on-write, so setEnabled can loop over the list while attach adds to it.
	 */
	private final List<Action> actions = new CopyOnWriteArrayList<Action>();

	private boolean enabled;

	private ActionState(boolean enabled) {
		this.enabled = enabled;
	}

	/** A new state, enabled. */
	public static ActionState create() {
		return new ActionState(true);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Pushed to each action even when the value did not change.
		for (Action a : actions)
			a.setEnabled(enabled);
	}

	void attach(Action action) {
		if (!actions.contains(action))
			actions.add(action);
		// Set on every call, so a new or repeated attach brings the action up to date at once.
		action.setEnabled(enabled);
	}
}
