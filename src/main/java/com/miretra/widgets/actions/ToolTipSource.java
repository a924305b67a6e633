/*
 * Single-method callback that returns the tooltip text for a given component.
 */
package com.miretra.widgets.actions;

import javax.swing.JComponent;

/**
 * Gives the tooltip of a component at the moment it is shown.
 */
public interface ToolTipSource {

	String getToolTip(JComponent component);

}
