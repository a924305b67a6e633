/*
 * A Swing TreeNode over one object, whose children are kept in a plain list that subclasses fill.
 * pathTo walks the children by object identity to build a TreePath, and dispose tears the subtree
 * down recursively. The list holds Objects, but getChildAt casts each entry to TreeNode, so
 * entries have to be tree nodes by the time they are read.
 */
package com.miretra.foundation.tree.nodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * A tree node showing an object, whose children a subclass puts in {@link #children} (as tree
 * nodes, or as objects it wraps when asked for them). Disposing a node lets go of its subtree.
 */
public class BaseNode implements TreeNode {

	protected final List<Object> children = new ArrayList<Object>();
	private BaseNode parent;
	private Object userObject;

	public BaseNode(BaseNode parent, Object userObject) {
		this.parent = parent;
		this.userObject = userObject;
	}

	public final Object getUserObject() {
		return this.userObject;
	}

	/**
	 * The tree path from this node down through the children showing the given objects in turn
	 * (the first may be this node's own object). Where an object is not shown among the children
	 * (e.g. filtered out), the path ends at the node above it.
	 */
	public javax.swing.tree.TreePath pathTo(List<?> objects) {
		List<Object> nodes = new ArrayList<Object>();
		nodes.add(this);
		BaseNode at = this;
		// When the first object is this node's own (the same reference), it is skipped. For
		// example, from the root node, objects [root, a, b] looks for a and then for b.
		int start = objects != null && !objects.isEmpty() && objects.get(0) == userObject ? 1 : 0;
		for (int i = start; objects != null && i < objects.size(); i++) {
			BaseNode next = null;
			for (int c = 0; c < at.getChildCount() && next == null; c++) {
				TreeNode child = at.getChildAt(c);
				// Matching uses ==, not equals, so the list has to hold the very objects the nodes
				// show; a child that is not a BaseNode never matches.
				if (child instanceof BaseNode && ((BaseNode) child).getUserObject() == objects.get(i))
					next = (BaseNode) child;
			}
			// Stopping at the first miss gives the longest prefix that was found. For example, [a,
			// b] where b is absent yields the path this, a.
			if (next == null)
				break;
			nodes.add(next);
			at = next;
		}
		return new javax.swing.tree.TreePath(nodes.toArray());
	}

	@Override
	public TreeNode getChildAt(int index) {
		return (TreeNode) this.children.get(index);
	}

	@Override
	public int getChildCount() {
		return this.children.size();
	}

	@Override
	public TreeNode getParent() {
		return this.parent;
	}

	@Override
	public int getIndex(TreeNode node) {
		for (int i = 0; i < this.children.size(); i++) {
			if (this.children.get(i) == node) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return this.children.isEmpty();
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (int i = 0; i < this.children.size(); i++) {
			nodes.add(getChildAt(i));
		}
		return Collections.enumeration(nodes);
	}

	/**
	 * Lets go of the subtree: the children made so far are disposed, and the node forgets its
	 * children, its parent and its object.
	 */
	public void dispose() {
		// Children are disposed before the list is cleared, so the whole subtree is released;
		// entries that are not BaseNodes are simply dropped.
		for (Object child : this.children) {
			if (child instanceof BaseNode) {
				((BaseNode) child).dispose();
			}
		}
		this.children.clear();
		this.parent = null;
		this.userObject = null;
	}

	@Override
	public String toString() {
		return String.valueOf(this.userObject);
	}
}
