/*
 * A layered action: a Swing event enters at actionPerformed(ActionEvent) and passes through
 * actionPerformed(Action), perform and performAction in turn, so a subclass can override any one
 * step and keep the rest. The last step forwards to a base action when one was given at
 * construction. The constructors differ in where the name, icon, description and accelerator come
 * from, and getButton caches one JButton.
 */
package com.miretra.widgets.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * Action that subclasses give their work by overriding one of {@link #actionPerformed(ActionEvent)},
 * {@link #actionPerformed(Action)}, {@link #perform(Action)} or {@link #performAction(Action)}; each
 * passes on to the next. An action made from another action takes its name, icon and description,
 * and runs it when no override does the work. It keeps one button of its own.
 */
public class BaseAction extends AbstractAction {

	private final Action base;

	private JButton button;

	public BaseAction(String label) {
		super(label);
		this.base = null;
	}

	/**
	 * Made from a spec: an action the spec is already (a {@link HandlerAction}) is taken as the
	 * base, as {@link #BaseAction(Action)} takes it; a bare spec only gives its values.
	 */
	public BaseAction(ActionSpec spec) {
		// A bare spec leaves base null, so performAction does nothing.
		this.base = spec instanceof HandlerAction ? spec : null;
		spec.applyTo(this);
		// The accelerator is copied only from a HandlerAction spec, because applyTo does not carry
		// it.
		if (base != null)
			putValue(ACCELERATOR_KEY, base.getValue(ACCELERATOR_KEY));
	}

	public BaseAction(Action base) {
		this.base = base;
		// Copied once, so later changes to the base's values do not reach this action.
		for (String key : new String[] { NAME, SMALL_ICON, SHORT_DESCRIPTION, ACCELERATOR_KEY }) {
			putValue(key, base.getValue(key));
		}
	}

	/** A button showing this action, the same one on every call. */
	public JButton getButton() {
		if (button == null) {
			// Created on the first call and reused after that.
			button = new JButton(this);
		}
		return button;
	}

	/** This action itself, for the buttons and menu items made from it. */
	public Action getAction() {
		return this;
	}

	/** Enables or disables the action (and so every button and menu item showing it). */
	public void setActionEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	public void actionPerformed(ActionEvent e) {
		// The event is dropped here; the later steps get only this action.
		actionPerformed((Action) this);
	}

	public void actionPerformed(Action action) {
		perform(action);
	}

	public void perform(Action action) {
		performAction(action);
	}

	/** Runs the action this one was made from, if any. */
	public void performAction(Action action) {
		if (base != null) {
			// The base sees this action as the event source and its name as the command.
			base.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String) getValue(NAME)));
		}
	}

}
