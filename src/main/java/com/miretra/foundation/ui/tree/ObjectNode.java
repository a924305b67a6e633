/*
 * A read-only TreeNode over one object. Which children it has, and their order, come entirely from
 * childNodes, which only subclasses fill; the parent is fixed at construction.
 */
package com.miretra.foundation.ui.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * A tree node that shows an object; subclasses fill {@link #childNodes}.
 */
public class ObjectNode implements TreeNode {

	protected final List<ObjectNode> childNodes = new ArrayList<ObjectNode>();
	private final ObjectNode parent;
	private final Object object;

	public ObjectNode(ObjectNode parent, Object object) {
		this.parent = parent;
		this.object = object;
	}

	public final Object getObject() {
		return this.object;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return this.childNodes.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return this.childNodes.size();
	}

	@Override
	public TreeNode getParent() {
		return this.parent;
	}

	@Override
	public int getIndex(TreeNode node) {
		// indexOf uses equals, so unless a subclass overrides equals, this finds the node itself
		// by identity, or -1 when it is not a child.
		return this.childNodes.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return this.childNodes.isEmpty();
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		// The enumeration reads the live list, so changing childNodes while it is in use raises
		// ConcurrentModificationException.
		return Collections.enumeration(this.childNodes);
	}

	@Override
	public String toString() {
		return String.valueOf(this.object);
	}
}
