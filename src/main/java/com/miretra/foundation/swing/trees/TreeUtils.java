package com.miretra.foundation.swing.trees;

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
	 * Shows the present content of the tree's model: the model is reloaded and the paths that
	 * were expanded and still exist are expanded again.
	 */
	public static void update(JTree tree) {
		Object root = tree.getModel().getRoot();
		List<TreePath> expanded = new ArrayList<TreePath>();
		if (root != null) {
			Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
			while (e != null && e.hasMoreElements()) {
				expanded.add(e.nextElement());
			}
		}
		if (tree.getModel() instanceof DefaultTreeModel) {
			((DefaultTreeModel) tree.getModel()).reload();
		} else {
			tree.updateUI();
		}
		for (TreePath p : expanded) {
			tree.expandPath(p);
		}
		tree.repaint();
	}
}
