/*
 * Base for the editors of hierarchy views: subclasses supply the Hierarchy, focusing and
 * selection, while this class collapses subtrees and focuses the exposed nodes again. The options
 * set keeps exposed nodes in the order first added, and only collapsing the whole view clears it.
 */
package com.miretra.foundation.editor;

import com.miretra.foundation.editor.operations.ExposeOperation;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Hierarchy;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The editor of a hierarchical view: it collapses and exposes nodes and moves the focus. The
 * nodes exposed since the view was last collapsed are kept in {@link #options}, for
 * {@link #focusExposed()}.
 */
public abstract class HiviewEditorInt {

	/** The nodes exposed since the view was last collapsed as a whole. */
	public final Set<HiNode> options = new LinkedHashSet<HiNode>();

	public abstract Hierarchy getHierarchy();

	/**
	 * The view the editor works on: the context of its hierarchy, or null without one.
	 */
	public HiViewContext getViewModel() {
		// Without a hierarchy the result is null, so callers must allow for a missing view.
		return getHierarchy() != null ? getHierarchy().context : null;
	}

	/**
	 * Moves the focus to the node with the given index.
	 */
	public abstract void focus(long index);

	/**
	 * The ids of the selected nodes.
	 */
	public abstract Long[] getSelection();

	/**
	 * Collapses everything below the node (the whole view when null, which also forgets the
	 * exposed nodes); with collapseSelf the node itself too.
	 */
	public void collapse(HiNode node, boolean collapseSelf) {
		// A null node means the whole view, so its root is used; if there is no hierarchy, context
		// or root, nothing happens.
		HiViewObject top = node != null ? (HiViewObject) node
				: getHierarchy() != null && getHierarchy().context != null ? getHierarchy().context.root : null;
		if (top == null) {
			return;
		}
		// Only the children are collapsed recursively, so top keeps its own state unless
		// collapseSelf is set; e.g. collapse(null, false) leaves the root open and everything
		// below it closed.
		for (HiViewObject child : top.getChildren()) {
			ExposeOperation.collapseAll(child);
		}
		if (collapseSelf) {
			top.setExpanded(false);
		}
		if (node == null) {
			// Collapsing a single subtree keeps its exposed nodes recorded even though they are
			// now hidden.
			this.options.clear();
		}
	}

	/**
	 * Focuses on every exposed node.
	 */
	public void focusExposed() {
		// Nodes are focused in recorded order, so the last node exposed ends up with the focus.
		for (HiNode n : this.options) {
			focus(n.getIndex());
		}
	}
}
