/*
 * Binds one numbered option of a GraphOptions to a toggle action. The action starts in the
 * option's current state, and every toggle writes the new state back to the options.
 */
package com.miretra.widgets.graph;

import com.miretra.widgets.actions.ToggleAction;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * Switches one drawing option of a {@link GraphOptions} on and off.
 */
public class OptionAction extends ToggleAction {

	private final GraphOptions options;

	private final int option;

	public OptionAction(GraphOptions options, int option) {
		this.options = options;
		this.option = option;
		setSelected(options.isOption(option));
	}

	/** A check box item for the option, with the label (and icon, when given). */
	public JCheckBoxMenuItem createMenuItem(Icon icon, String label) {
		putValue(Action.NAME, label);
		if (icon != null)
			putValue(Action.SMALL_ICON, icon);
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(this);
		// The item uses the action's toggle model, so its check mark follows that model rather
		// than a model of its own.
		item.setModel(getToggleModel());
		return item;
	}

	@Override
	protected void toggled(Action source, boolean selected) {
		super.toggled(source, selected);
		// Writing to the options lets every view sharing them react to the change.
		options.setOption(option, selected);
	}
}
