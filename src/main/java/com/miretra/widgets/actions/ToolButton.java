/*
 * Only passes the action spec to its handler base; subclasses supply the behaviour.
 */
package com.miretra.widgets.actions;

/**
 * The handler of a tool bar action: what the action's button does when pressed.
 */
public abstract class ToolButton extends ActionHandler {

	protected ToolButton(ActionSpec action) {
		super(action);
	}
}
