/*
 * Adds nothing to its base action except a constructor that takes only a label.
 */
package com.miretra.widgets.actions;

/**
 * {@link HandledAction} under the name its callers give it.
 */
public class NamedAction extends ManagedAction {

	public NamedAction(String label) {
		super(label);
	}

}
