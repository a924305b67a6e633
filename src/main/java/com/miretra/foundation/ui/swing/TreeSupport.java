/*
 * One call configures a tree: the root and its handle are shown, row height 0 lets each row take
 * the renderer's preferred height, and tool tips are registered with the shared manager.
 */
package com.miretra.foundation.ui.swing;

import javax.swing.JTree;
import javax.swing.ToolTipManager;

/**
 * Sets up a tree of model items the same way everywhere: its root shown with a handle, rows
 * sized by the renderer, and the renderer's tool tips shown.
 */
public final class TreeSupport {

	private TreeSupport() {
	}

	public static void configure(JTree tree) {
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
		tree.setRowHeight(0);
		ToolTipManager.sharedInstance().registerComponent(tree);
	}
}
