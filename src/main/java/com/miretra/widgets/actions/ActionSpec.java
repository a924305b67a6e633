/*
 * A base action that keeps the label, icon name and description as public final fields and also
 * puts the icon and description into the Swing values. applyTo copies these values onto another
 * action; BaseAction uses it when built from a spec.
 */
package com.miretra.widgets.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An action as specified by its label, icon name and description: the root of the actions of the
 * widgets (every {@link HandlerAction} is one). A bare spec, made with a label, runs nothing
 * itself: the handlers and actions made from it (see {@link ActionHandler#ActionHandler(ActionSpec)}
 * and {@link BaseAction#BaseAction(ActionSpec)}) do the work.
 */
public class ActionSpec extends AbstractAction {

	public final String label;

	public final String iconName;

	public final String description;

	public ActionSpec(String label) {
		this(label, null, null);
	}

	public ActionSpec(String label, String iconName, String description) {
		super(label);
		this.label = label;
		this.iconName = iconName;
		this.description = description;
		if (iconName != null) {
			// The icon comes from ActionFactory.loadIcon and is null when the image is missing.
			putValue(Action.SMALL_ICON, ActionFactory.loadIcon(iconName));
		}
		if (description != null) {
			putValue(Action.SHORT_DESCRIPTION, description);
		}
	}

	/** Puts the name, icon and description into the action. */
	void applyTo(Action action) {
		// Reads the current action values, so changes made with putValue after construction carry
		// over. The name falls back to the label field when the value has been cleared.
		action.putValue(Action.NAME, getValue(Action.NAME) != null ? getValue(Action.NAME) : label);
		// Only an icon that is present is copied, so otherwise the target keeps its own.
		if (getValue(Action.SMALL_ICON) != null) {
			action.putValue(Action.SMALL_ICON, getValue(Action.SMALL_ICON));
		}
		Object tip = getValue(Action.SHORT_DESCRIPTION);
		// The tooltip falls back to the name just set: a spec made as ActionSpec("Open") gives the
		// target the name and tooltip "Open".
		action.putValue(Action.SHORT_DESCRIPTION, tip != null ? tip : action.getValue(Action.NAME));
	}

	/** A bare spec has no work of its own; subclasses that run something override this. */
	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
