package com.miretra.widgets.actions;

/**
 * {@link HandledAction} under the name its callers give it.
 */
public class FactoryAction extends HandledAction {

	public FactoryAction(String label) {
		super(label);
	}

}
