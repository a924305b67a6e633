/*
 * A JButton driven by an Action whose tooltip can be computed on each request by a ToolTipSource
 * instead of coming from the action's description.
 */
package com.miretra.widgets.actions;

import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.ToolTipManager;

/**
 * Button for an action, whose tooltip may come from a {@link ToolTipSource}.
 */
public class ActionButton extends JButton {

	private ToolTipSource toolTipSource;

	public ActionButton(Action action) {
		super(action);
	}

	/**
	 * @param enabled whether the button starts enabled (and its action with it)
	 */
	public ActionButton(Action action, boolean enabled) {
		super(action);
		// This sets the shared action itself, so every other button or menu item on the action is
		// enabled or disabled too.
		action.setEnabled(enabled);
	}

	public void setToolTipSource(ToolTipSource source) {
		this.toolTipSource = source;
		// Registration is needed because the button may have no tooltip text, and Swing only asks
		// registered components for getToolTipText(MouseEvent).
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		if (toolTipSource != null) {
			return toolTipSource.getToolTip(this);
		}
		return super.getToolTipText(event);
	}

}
