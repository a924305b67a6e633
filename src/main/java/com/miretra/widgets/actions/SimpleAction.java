/*
 * Adds nothing to its base action; both constructors pass the label and optional icon straight
 * through.
 */
package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * {@link HandledAction} under the name its callers give it.
 */
public class SimpleAction extends ItemAction {

	public SimpleAction(String label, Icon icon) {
		super(label, icon);
	}

	public SimpleAction(String label) {
		super(label);
	}

}
