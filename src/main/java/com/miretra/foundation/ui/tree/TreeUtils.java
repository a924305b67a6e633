/*
 * Reloads a JTree's model while keeping its expanded paths and its selection, then scrolls the
 * first selected path into view. A tree with no root is left untouched.
 */
package com.miretra.foundation.ui.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree helpers.
 */
public final class TreeUtils {

	private TreeUtils() {
	}

	/**
	 * Reloads the tree's model and expands again the paths that were expanded, keeping the
	 * selection in view.
	 */
	public static void restoreExpansion(JTree tree) {
		Object root = tree.getModel().getRoot();
		if (root == null) {
			return;
		}
		List<TreePath> expanded = new ArrayList<TreePath>();
		Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
		while (e != null && e.hasMoreElements()) {
			expanded.add(e.nextElement());
		}
		TreePath[] selection = tree.getSelectionPaths();
		// Only a DefaultTreeModel is reloaded here. With any other model, the recorded paths are
		// just expanded again and reselected.
		if (tree.getModel() instanceof DefaultTreeModel) {
			((DefaultTreeModel) tree.getModel()).reload();
		}
		for (TreePath p : expanded) {
			tree.expandPath(p);
		}
		if (selection != null) {
			tree.setSelectionPaths(selection);
			tree.scrollPathToVisible(selection[0]);
		}
	}
}
