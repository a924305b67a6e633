/*
 * Adds one thing to its base action: the action can be attached to an ActionState, which then
 * holds a reference to it.
 */
package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * {@link HandledAction} under the name its callers give it.
 */
public class FactoryAction extends SimpleAction {

	public FactoryAction(String label, Icon icon) {
		super(label, icon);
	}

	public FactoryAction(String label) {
		super(label);
	}

	/** The action follows the state (its enabled flag) from now on. */
	public void setState(ActionState state) {
		state.attach(this);
	}

}
