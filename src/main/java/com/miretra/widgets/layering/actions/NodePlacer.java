/*
 * A callback that a diagram view uses to have its cell nodes placed again.
 */
package com.miretra.widgets.layering.actions;

/**
 * Places the cell nodes of a diagram view; {@link #refresh()} places them again, after an option
 * that changes their sizes.
 */
public interface NodePlacer {

	void refresh();
}
