/*
 * Builds the tree lazily. createChildren lists an item's children as nodes, drops inactive ones
 * when activeOnly is set, and, when there is a flattening scope, descends through containers
 * outside the scope so that their contents appear directly under this node. Every node of a tree
 * shares one active set, so changing that set changes what isActive reports for all of them at
 * once.
 */
package com.miretra.seaview.browser.common.relations;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;
import com.miretra.widgets.tree.ExpandableTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A node of an {@link EdgeTree}: an item of the view on one side of a relation. Items the
 * relation's dependencies start or end at, and their containers, are active; the others are shown
 * for orientation only. The children are made when first asked for.
 */
public class EdgeNode extends ExpandableTreeNode {

	/** Kind of a node below the top level, shown by its short name. */
	public static final int NESTED = 1;

	/** Kind of a top-level node, shown by its full label. */
	public static final int TOP = 0;

	private final HiViewObject object;

	private final Set<HiViewObject> active;

	/** The scope whose items a top node lists directly, without the containers between; or null. */
	private final Scope flatten;

	/** Whether only the active items are shown. */
	private final boolean activeOnly;

	/**
	 * @param active the items taking part in the relation, with all their containers
	 */
	public EdgeNode(EdgeNode parent, HiViewObject object, Set<HiViewObject> active) {
		this(parent, object, active, null, false);
	}

	/**
	 * @param flatten for the top node: the scope whose items it lists as its children (the items
	 *            between left out), or null for its own children
	 * @param activeOnly whether only the active items are shown
	 */
	public EdgeNode(EdgeNode parent, HiViewObject object, Set<HiViewObject> active, Scope flatten, boolean activeOnly) {
		super(parent);
		this.object = object;
		this.active = active;
		this.flatten = flatten;
		this.activeOnly = activeOnly;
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
		// A node without a parent, or one whose parent is the root, counts as TOP; e.g. a
		// grandchild of the root is NESTED.
		return getParent() == null || getParent().getParent() == null ? TOP : NESTED;
	}

	@Override
	protected List<EdgeNode> createChildren() {
		List<EdgeNode> children = new ArrayList<EdgeNode>();
		addChildren(object, children);
		return children;
	}

	private void addChildren(HiViewObject of, List<EdgeNode> children) {
		for (HiViewObject child : of.getChildren()) {
			if (activeOnly && !active.contains(child))
				continue;
			// A container outside the scope is replaced by its contents, recursively; an empty
			// item outside the scope, and any item in it, gets a node. Children are always made
			// with a null scope, so only the node built with a scope flattens its own listing.
			if (flatten != null && !flatten.contains(child) && child.getChildCount() > 0)
				addChildren(child, children);
			else
				children.add(new EdgeNode(this, child, active, null, activeOnly));
		}
	}

	/** The node of the item among this node's children, or null. */
	public EdgeNode childFor(HiViewObject item) {
		// Compares items by identity, and looks only among this node's own children, not deeper.
		for (int i = 0; i < getChildCount(); i++)
			if (((EdgeNode) getChildAt(i)).object == item)
				return (EdgeNode) getChildAt(i);
		return null;
	}

	/** A leaf when its item holds nothing: no child nodes are made to tell. */
	@Override
	public boolean isLeaf() {
		// Asks the item rather than the child nodes, so a container whose children are all
		// filtered out still shows as expandable.
		return object.getChildCount() == 0;
	}

	@Override
	public String toString() {
		return object.getName(false);
	}
}
