/*
 * An Action with a settable handler and a target object that can be both set and read.
 */
package com.miretra.widgets.actions;

import javax.swing.Action;

/**
 * An action bound to the handler that performs it and to the item it acts on; a shared action is
 * rebound each time it is offered.
 */
public interface BoundAction extends Action {

	void setHandler(ActionHandler handler);

	/** The item the action acts on. */
	Object getTarget();

	void setTarget(Object target);
}
