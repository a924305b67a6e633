/*
 * Collects buttons into one ButtonGroup, so only one of them stays selected. Makes handler-driven
 * actions through its own ActionFactory, which has no definitions. The listener taken from the
 * constructor's owner is the only link back to that component, and it hears which handler's button
 * was clicked.
 */
package com.miretra.widgets.actions;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;

/**
 * A group of actions: made here by key, label and icon with their handler and registered with an
 * action manager, or added as exclusive buttons each bound to its action.
 */
public class ActionGroup {

	/** Where the actions made by {@link #addAction} are registered; may be null. */
	protected ActionManager actionManager;

	private final ButtonGroup buttons = new ButtonGroup();

	private final ActionFactory factory = new ActionFactory();

	public ActionGroup() {
	}

	/**
	 * @param owner the component whose actions these are; the group needs nothing from it
	 */
	public ActionGroup(Object owner) {
		// Any other owner, and the no-argument constructor, leave the listener null, so clicks are
		// not reported.
		listener = owner instanceof GroupSelectionListener ? (GroupSelectionListener) owner : null;
	}

	/** Told of the choice picked, when the owner is a {@link GroupSelectionListener}. */
	private GroupSelectionListener listener;

	/**
	 * Adds the button, made for the handler's action, as one of the group's exclusive choices; the
	 * group's listener is told when the user picks it.
	 */
	public void add(AbstractButton button, final ActionHandler handler) {
		buttons.add(button);
		// The listener is read at click time, not when the button is added.
		button.addActionListener(e -> {
			if (listener != null)
				listener.itemSelected(handler);
		});
	}

	/** Makes an action with the handler and registers it under the key. */
	public ManagedAction addAction(String key, String label, String iconName, ActionHandler handler) {
		// This factory has no definitions, so the label is used as given.
		ManagedAction action = factory.createAction(label, iconName);
		action.setHandler(handler);
		if (actionManager != null) {
			// register also sets the key on the action and replaces any action already stored
			// under that key.
			actionManager.register(key, action);
		} else {
			// Without a manager the key is only stored on the action.
			action.setKey(key);
		}
		return action;
	}

	/** Adds the button, bound to the action, as one of the group's exclusive choices. */
	public void add(AbstractButton button, Action action) {
		button.setAction(action);
		buttons.add(button);
	}

}
