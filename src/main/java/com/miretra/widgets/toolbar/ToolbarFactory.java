/*
 * Declares the single callback that adds a view's items to a given tool bar.
 */
package com.miretra.widgets.toolbar;

import javax.swing.JToolBar;

/**
 * Makes the tool bar items of a view (zoom, layout, export buttons) and adds them to a tool bar.
 */
public interface ToolbarFactory {

	void populate(JToolBar toolbar);
}
