package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * Action run with an argument (e.g. the project it works on), which its handler reads back.
 */
public class WidgetAction extends HandledAction {

	private Object argument;

	public WidgetAction(String label, Icon icon) {
		super(label, icon);
	}

	public WidgetAction(String label) {
		super(label);
	}

	public Object getArgument() {
		return argument;
	}

	public void setArgument(Object argument) {
		this.argument = argument;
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
