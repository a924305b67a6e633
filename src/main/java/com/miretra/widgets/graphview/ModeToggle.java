/*
 * Couples a toggle action with one mode index of the settings in both directions. Toggling writes
 * the mode, and a change listener on the settings pulls the mode back into the action.
 */
package com.miretra.widgets.graphview;

import com.miretra.widgets.actions.ToggleAction;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Switches one display mode of {@link GraphSettings} on and off, and follows the mode when it is
 * changed elsewhere.
 */
public class ModeToggle extends ToggleAction {

	private final GraphSettings settings;

	private final int mode;

	public ModeToggle(GraphSettings settings, int mode) {
		this.settings = settings;
		this.mode = mode;
		setSelected(settings.isMode(mode));
		settings.addChangeListener(e -> {
			// The state is only set when it differs, which keeps the echo of this action's own
			// change from setting it again.
			if (isSelected() != settings.isMode(mode))
				setSelected(settings.isMode(mode));
		});
	}

	@Override
	protected void toggled(javax.swing.Action source, boolean selected) {
		settings.setMode(mode, selected);
		super.toggled(source, selected);
	}

	/** A check box item for the mode with the given label, added to the menu when one is given. */
	public JMenuItem createMenuItem(JMenu menu, String label) {
		putValue(NAME, label);
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(this);
		// The item shares the action's toggle model, so the check mark and the action's selected
		// state are the same state.
		item.setModel(getToggleModel());
		if (menu != null)
			menu.add(item);
		return item;
	}
}
