/*
 * Groups static helpers that give JTrees their common setup and redraw them after node labels
 * change.
 */
package com.miretra.widgets.tree;

import javax.swing.JTree;

/**
 * The standard set-up and refresh of the trees the views show.
 */
public final class TreeUtils {

	private TreeUtils() {
	}

	/** Gives the tree the standard look: its root shown, with handles to open every level. */
	public static void configure(JTree tree) {
		// With the root shown, root handles give the root itself an expand handle, so the whole
		// tree can collapse to one row.
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);
	}

	/**
	 * Shows the present labels of the tree's rows: their sizes are taken again and the tree is
	 * repainted, its expansion and selection kept.
	 */
	public static void refresh(JTree tree) {
		tree.treeDidChange();
	}
}
