package com.miretra.widgets.actions;

import java.awt.event.ActionEvent;

/**
 * Receiver for actions. Only perform is required; the other hooks delegate to it or do nothing.
 */
public abstract class ActionHandler {

	/** The action this handler serves; null for a handler made without one. */
	private final javax.swing.Action action;

	public ActionHandler() {
		action = null;
	}

	/** Serves the given action: a {@link HandlerAction} is given this handler at once. */
	public ActionHandler(javax.swing.Action action) {
		this.action = action;
		if (action instanceof HandlerAction) {
			((HandlerAction) action).setHandler(this);
		}
	}

	/**
	 * Serves the action the spec is, when it is a {@link HandlerAction}; else makes an action from
	 * the spec, run by this handler.
	 */
	public ActionHandler(ActionSpec spec) {
		HandlerAction made;
		if (spec instanceof HandlerAction) {
			made = (HandlerAction) spec;
		} else {
			made = new HandlerAction(spec.label);
			spec.applyTo(made);
		}
		made.setHandler(this);
		action = made;
	}

	public javax.swing.Action getAction() {
		return action;
	}

	/** A menu item running the action this handler serves. */
	public javax.swing.JMenuItem createMenuItem() {
		return new javax.swing.JMenuItem(action);
	}

	/** Enables or disables the action this handler serves. */
	public void setActionEnabled(boolean enabled) {
		if (action != null) {
			action.setEnabled(enabled);
		}
	}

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
