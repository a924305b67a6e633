/*
 * Implements TreeNode with children built on demand. Every child query goes through kids(), which
 * calls createChildren on first use and caches a copy. dispose clears that cache down the subtree,
 * so the next query builds fresh nodes. Parent links are fixed at construction, and getTreePath
 * follows them up to the root.
 */
package com.miretra.widgets.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree node whose children are made only when the tree first asks for them, so a large model
 * shows as a tree without building a node for every item up front.
 */
public abstract class ExpandableTreeNode implements TreeNode {

	private final ExpandableTreeNode parent;

	/** Null until the children are first asked for, and again after {@link #dispose()}. */
	private List<ExpandableTreeNode> kids;

	protected ExpandableTreeNode(ExpandableTreeNode parent) {
		this.parent = parent;
	}

	/** Makes the child nodes of this node; called once, when they are first needed. */
	protected abstract List<? extends ExpandableTreeNode> createChildren();

	private List<ExpandableTreeNode> kids() {
		if (kids == null) {
			// Copies the subclass's list, so later changes to that list don't reach the tree; an
			// empty list makes the node a leaf.
			kids = new ArrayList<ExpandableTreeNode>(createChildren());
		}
		return kids;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return kids().get(childIndex);
	}

	@Override
	public int getChildCount() {
		return kids().size();
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public int getIndex(TreeNode node) {
		// Builds the children if needed, then matches with equals; a node that is not a child
		// gives -1.
		return kids().indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		// True even for a node that turns out to have no children.
		return true;
	}

	@Override
	public boolean isLeaf() {
		// Calling isLeaf builds this node's children in order to count them.
		return getChildCount() == 0;
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		return Collections.enumeration(kids());
	}

	/** The path from the root of the tree down to this node. */
	public TreePath getTreePath() {
		// Recurses up the parent chain; for root > a > b the path is [root, a, b].
		return parent == null ? new TreePath(this) : parent.getTreePath().pathByAddingChild(this);
	}

	/** Drops the children made so far (and theirs); they are made again when next asked for. */
	public void dispose() {
		if (kids != null) {
			// Each child drops its own built children before this list is released.
			for (ExpandableTreeNode kid : kids) {
				kid.dispose();
			}
			kids = null;
		}
	}
}
