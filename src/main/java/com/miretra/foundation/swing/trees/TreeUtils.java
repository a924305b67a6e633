/*
 * Refreshes a JTree after its model has changed while keeping what the user sees. Expanded paths
 * and the selection are recorded, the model is reloaded, and both are put back while the selection
 * listeners are detached, so no selection event fires.
 */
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
	 * were expanded and still exist are expanded again, and
	 * the selection is kept while the root stays.
	 */
	public static void update(JTree tree) {
		Object root = tree.getModel().getRoot();
		List<TreePath> expanded = new ArrayList<TreePath>();
		if (root != null) {
			// getExpandedDescendants returns null when the root is not expanded, hence the null
			// check in the loop.
			Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
			while (e != null && e.hasMoreElements()) {
				expanded.add(e.nextElement());
			}
		}
		// The selection is kept too, quietly: it is the same as before, so no one is told of it.
		TreePath[] selected = tree.getSelectionPaths();
		javax.swing.event.TreeSelectionListener[] listeners = tree.getTreeSelectionListeners();
		for (javax.swing.event.TreeSelectionListener l : listeners) {
			tree.removeTreeSelectionListener(l);
		}
		// The finally block puts the listeners back even if a reload or an expansion throws;
		// without it, the tree would stop reporting selection changes.
		try {
			if (tree.getModel() instanceof DefaultTreeModel) {
				((DefaultTreeModel) tree.getModel()).reload();
			} else {
				tree.updateUI();
			}
			for (TreePath p : expanded) {
				tree.expandPath(p);
			}
			// The old selection is restored only when the root is still the very same object,
			// since paths that start at an old root are stale.
			if (selected != null && tree.getModel().getRoot() == selected[0].getPathComponent(0)) {
				tree.setSelectionPaths(selected);
			}
		} finally {
			for (javax.swing.event.TreeSelectionListener l : listeners) {
				tree.addTreeSelectionListener(l);
			}
		}
		tree.repaint();
	}
}
