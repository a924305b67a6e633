package com.miretra.seaview.browser.common.relations;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreeNode;

/**
 * A node of an {@link EdgeTree}: an item of the view on one side of a relation. Items the
 * relation's dependencies start or end at, and their containers, are active; the others are shown
 * for orientation only. The children are made when first asked for.
 */
public class EdgeNode implements TreeNode {

	/** Kind of a node below the top level, shown by its short name. */
	public static final int NESTED = 1;

	/** Kind of a top-level node, shown by its full label. */
	public static final int TOP = 0;

	private final EdgeNode parent;

	private final HiViewObject object;

	private final Set<HiViewObject> active;

	private List<EdgeNode> children;

	/**
	 * @param active the items taking part in the relation, with all their containers
	 */
	public EdgeNode(EdgeNode parent, HiViewObject object, Set<HiViewObject> active) {
		this.parent = parent;
		this.object = object;
		this.active = active;
	}

	public HiViewObject getObject() {
		return object;
	}

	/** Whether the item takes part in the relation shown (itself or an item within it). */
	public boolean isActive() {
		return active.contains(object);
	}

	/** {@link #TOP} for the items at the top of the tree, {@link #NESTED} for those within them. */
	public int getKind() {
		return parent == null || parent.parent == null ? TOP : NESTED;
	}

	private List<EdgeNode> kids() {
		if (children == null) {
			children = new ArrayList<EdgeNode>();
			for (HiViewObject child : object.getChildren())
				children.add(new EdgeNode(this, child, active));
		}
		return children;
	}

	/** The node of the item among this node's children, or null. */
	public EdgeNode childFor(HiViewObject item) {
		for (EdgeNode child : kids())
			if (child.object == item)
				return child;
		return null;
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
		return kids().indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return object.getChildCount() == 0;
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		return Collections.enumeration(kids());
	}

	@Override
	public String toString() {
		return object.getName(false);
	}
}
