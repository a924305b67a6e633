/*
 * Builds a tool bar of toggle buttons, one per perspective, mirroring the perspective panel's own
 * selector. Both groups stay in step and the controller follows the perspective shown.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.frames.PerspectiveSet;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The toolbar of a perspective windowlet: a toggle button per perspective, which shows that
 * perspective. Its buttons are a group linked to the perspective set's own selector, so both show
 * one choice; the browser controller follows the perspective shown (its region becomes current).
 */
public class PerspectiveToolbar extends JToolBar {

	public PerspectiveToolbar(BrowserController controller, PerspectiveWindowlet owner) {
		setFloatable(false);
		PerspectiveSet.PerspectivePanel panel = owner.perspectives.getPerspectivePanel();
		ActionButtonGroup selector = panel.getButtonGroup();
		// Built on the panel's selector so that a choice in either group shows in both.
		ActionButtonGroup group = new ActionButtonGroup(selector);
		for (int i = 0; i < selector.size(); i++) {
			// Reuses the selector button's action, so pressing it does what the original button
			// does.
			JToggleButton button = new JToggleButton(selector.getButton(i).getAction());
			// Registers the button under the same entry value as the selector button at index i.
			group.add(button, selector.getEntryValue(i));
			add(button);
		}
		// Marks the button of the perspective already shown before any click.
		group.updateSelection();
		panel.attach(controller);
	}
}
