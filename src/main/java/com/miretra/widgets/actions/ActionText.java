/*
 * An immutable pair of a display name and an optional icon for an action.
 */
package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * The text and icon an action is shown with.
 */
public class ActionText {

	private final String name;
	private final Icon icon;

	public ActionText(String name, Icon icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	/**
	 * The icon, or null when the action is shown by its name alone.
	 */
	public Icon getIcon() {
		return icon;
	}
}
