/*
 * Keeps a checked state in a toggle button model made for each action and passes every change to
 * one listener as true or false. The listener field is read when the event arrives, so it may be
 * set or replaced after construction.
 */
package com.miretra.widgets.actions;

import javax.swing.Icon;

import java.awt.event.ItemEvent;

import javax.swing.JToggleButton;

/**
 * Action with a checked state in a toggle model that its check box items share; a listener is
 * told of each change, and a handler, if set, runs when the action fires.
 */
public class CheckAction extends ContextAction {

	private final JToggleButton.ToggleButtonModel model = new JToggleButton.ToggleButtonModel();

	private CheckListener listener;

	public CheckAction(String label) {
		this(label, null);
	}

	public CheckAction(String label, Icon icon) {
		super(label, icon);
		// Registered once here: a SELECTED item event becomes true and DESELECTED becomes false.
		// With no listener set, the change is dropped.
		model.addItemListener(e -> {
			if (listener != null) {
				listener.onToggle(this, e.getStateChange() == ItemEvent.SELECTED);
			}
		});
	}

	/** The checked state, shared by the check box items made for this action. */
	public JToggleButton.ToggleButtonModel getModel() {
		return model;
	}

	public void setListener(CheckListener listener) {
		this.listener = listener;
	}

	/** Same as {@link #setHandler(ActionHandler)}. */
	public void setAction(ActionHandler handler) {
		setHandler(handler);
	}

}
