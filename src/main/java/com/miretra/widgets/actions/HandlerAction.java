/*
 * Delegates firing to a replaceable ActionHandler through performWithEvent, and does nothing when
 * no handler is set. perform and activate build a synthetic ActionEvent whose source is the action
 * and whose command is its label. bindKey ties a key stroke to this action through the component's
 * input and action maps.
 */
package com.miretra.widgets.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Swing action whose work is done by an {@link ActionHandler}. The handler can be swapped at any
 * time, so one action (and its buttons and menu items) can serve different receivers.
 */
public class HandlerAction extends ActionDef {

	private ActionHandler handler;

	public HandlerAction(String label) {
		super(label);
	}

	public HandlerAction(String label, Icon icon) {
		// The name goes to the base constructor and the icon is stored separately under
		// SMALL_ICON.
		super(label);
		putValue(SMALL_ICON, icon);
	}

	public String getLabel() {
		Object name = getValue(NAME);
		// The name may be any object, so it is turned to text here; with no name, the result is
		// null.
		return name == null ? null : name.toString();
	}

	public ActionHandler getHandler() {
		return handler;
	}

	public void setHandler(ActionHandler handler) {
		this.handler = handler;
	}

	/** Sets the handler, unless it is null. */
	public void attachHandler(ActionHandler handler) {
		if (handler != null) {
			this.handler = handler;
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (handler != null) {
			// The handler receives the action as well, so one handler can serve several actions
			// and tell them apart.
			handler.performWithEvent(this, e);
		}
	}

	/** Runs the action now, as if its button were pressed. */
	public void perform() {
		actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getLabel()));
	}

	/** Runs the action if it is enabled. */
	public void activate() {
		if (isEnabled()) {
			perform();
		}
	}

	/**
	 * Makes the key stroke run this action while the component's window has the focus, and shows
	 * it as the action's accelerator.
	 */
	public void bindKey(KeyStroke key, JComponent component) {
		putValue(ACCELERATOR_KEY, key);
		// The map key is built from this object's identity hash, so every binding of the action on
		// one component shares one action-map entry. Binding a second key keeps the first one
		// working, but only the last key is shown as the accelerator.
		Object id = "action:" + System.identityHashCode(this);
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, id);
		component.getActionMap().put(id, this);
	}

	@Override
	public String toString() {
		String label = getLabel();
		return label == null ? super.toString() : label;
	}

}
