package com.miretra.widgets.actions;

import java.awt.event.ActionEvent;

/**
 * Receiver for actions. Only perform is required; the other hooks delegate to it or do nothing.
 */
public abstract class ActionHandler {

	public abstract void perform(javax.swing.Action action);

	public void performWithEvent(javax.swing.Action action, ActionEvent event) {
		perform(action);
	}

	public void onSelectionChanged(HandlerAction action) {
	}

	/**
	 * null means the handler carries no value.
	 */
	public Object getValue() {
		return null;
	}
}
