package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * {@link HandlerAction} registered under a key in an action registry.
 */
public class ManagedAction extends HandlerAction {

	private String key;

	public ManagedAction(String label) {
		super(label);
	}

	public ManagedAction(String label, Icon icon) {
		super(label, icon);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setName(String name) {
		putValue(NAME, name);
	}

	public Icon getIcon() {
		return (Icon) getValue(SMALL_ICON);
	}

	public void setIcon(Icon icon) {
		putValue(SMALL_ICON, icon);
	}

	public void setDescription(String description) {
		putValue(SHORT_DESCRIPTION, description);
	}

	public ActionHandler getActionHandler() {
		return getHandler();
	}

	public void setActionHandler(ActionHandler handler) {
		setHandler(handler);
	}

	/** Runs the action whether or not it is enabled. */
	public void execute() {
		perform();
	}

	/** Runs the action if it is enabled. */
	public void trigger() {
		activate();
	}

}
