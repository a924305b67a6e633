package com.miretra.widgets.actions;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Handler tied to exactly one action. The constructor rejects null and attaches itself to that
 * action.
 */
public abstract class BoundActionHandler extends ActionHandler {

	public BoundActionHandler(HandlerAction action) {
		if (action == null) {
			throw new IllegalArgumentException();
		} else {
			this.action = action;
			action.attachHandler(this);
			return;
		}
	}

	public final HandlerAction getAction() {
		return action;
	}

	public final void setEnabled2(boolean b) {
		action.setEnabled(b);
	}

	/** Enables or disables the action, and so every component made for it. */
	public final void setEnabledState(boolean b) {
		action.setEnabled(b);
	}

	/**
	 * A new menu item for the action, bound to this handler: a check box item on the on/off model
	 * of a check action, a plain item otherwise.
	 */
	public JMenuItem getMenuItem() {
		JMenuItem item;
		if (action instanceof CheckAction) {
			item = new JCheckBoxMenuItem(action);
			item.setModel(((CheckAction) action).getModel());
		} else {
			item = new JMenuItem(action);
		}
		bindComponent(item);
		return item;
	}

	/**
	 * This handler serves only its own action. Selection reported for any other action is an
	 * error.
	 */
	public final void onSelectionChanged(HandlerAction other) {
		if (other != action)
			throw new IllegalStateException("Attempt to associate some action with a HWBoundActionHandler (" + action + ")");
		else
			return;
	}

	/**
	 * An accelerator becomes a menu accelerator on menu items, or is appended to a button's
	 * tooltip. Other components are only stored.
	 */
	public void bindComponent(JComponent component) {
		this.component = component;
		HandlerAction action = getAction();
		if (action != null && action.getValue("AcceleratorKey") != null)
			if (component instanceof JMenuItem) {
				((JMenuItem) this.component).setAccelerator((KeyStroke) action.getValue("AcceleratorKey"));
			} else if (component instanceof AbstractButton) {
				String tooltip = ((AbstractButton) component).getToolTipText();
				((AbstractButton) component).setToolTipText(tooltip + " (" + ((KeyStroke) action.getValue("AcceleratorKey")).toString() + ")");
			}
	}

	protected JComponent component;
	final HandlerAction action;
}
