package com.miretra.widgets.actions;

/**
 * {@link HandledAction} under the name its callers give it.
 */
public class SimpleAction extends HandledAction {

	public SimpleAction(String label) {
		super(label);
	}

}
