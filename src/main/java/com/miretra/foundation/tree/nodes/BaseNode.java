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
