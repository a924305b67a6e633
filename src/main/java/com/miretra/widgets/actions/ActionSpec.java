package com.miretra.widgets.actions;

import javax.swing.Action;

/**
 * Label, icon name and description from which a {@link BaseAction} is made.
 */
public class ActionSpec {

	public final String label;

	public final String iconName;

	public final String description;

	public ActionSpec(String label) {
		this(label, null, null);
	}

	public ActionSpec(String label, String iconName, String description) {
		this.label = label;
		this.iconName = iconName;
		this.description = description;
	}

	/** Puts the name, icon and description into the action. */
	void applyTo(Action action) {
		action.putValue(Action.NAME, label);
		if (iconName != null) {
			action.putValue(Action.SMALL_ICON, ActionFactory.loadIcon(iconName));
		}
		action.putValue(Action.SHORT_DESCRIPTION, description != null ? description : label);
	}

}
