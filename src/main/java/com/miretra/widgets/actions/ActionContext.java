/*
 * A ManagedAction subclass with only pass-through constructors; all of its behaviour comes from
 * ManagedAction.
 */
package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * An action that handlers are bound to as the context they act in (a menu entry of an editor,
 * say); a handler made for it attaches itself to it.
 */
public class ActionContext extends ManagedAction {

	public ActionContext(String label, Icon icon) {
		super(label, icon);
	}

	public ActionContext(String label) {
		super(label);
	}
}
