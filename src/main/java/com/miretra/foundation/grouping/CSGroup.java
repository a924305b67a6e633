/*
 * A named model object that stands for a group of graph nodes. Each group has a kind, which also
 * serves as its icon name, its own graph of members, and an owner group that this package sets. As
 * a group node it returns itself as its group, has no item, and is keyed by identity, so two
 * groups with the same name stay distinct.
 */
package com.miretra.foundation.grouping;

import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * A group of the nodes of a collaboration graph (the root of a grouping, a tangle, the orphans),
 * holding the graph of its members: {@link GroupNode}s and the dependencies between them.
 */
public class CSGroup extends HiViewObject implements GroupNode {

	/** The group holding the whole graph. */
	public static final String ROOT = "Root";
	/** Items that all depend on one another. */
	public static final String TANGLE = "Tangle";
	/** Items with no dependencies to or from the other items. */
	public static final String ORPHANS = "OrphanGroup";

	private final String kind;
	/**
	 * Each group makes its own empty graph; callers fill it through getGraph.
	 */
	private final HiGraph graph = new HiGraph();
	/**
	 * Null until setOwner is called; a root keeps null.
	 */
	private CSGroup owner;

	public CSGroup(String name, String kind) {
		super(name);
		this.kind = kind;
	}

	/**
	 * The graph of the members.
	 */
	@Override
	public HiGraph getGraph() {
		return this.graph;
	}

	/**
	 * The name of the icon the group is shown with: its kind.
	 */
	public String getIconName() {
		return this.kind;
	}

	public final String getGroupKind() {
		return this.kind;
	}

	@Override
	public HiViewObject getItem() {
		// A group stands for no single model item, so this is always null.
		return null;
	}

	@Override
	public CSGroup getGroup() {
		return this;
	}

	/**
	 * The group this group is a member of, or null for a root.
	 */
	public final CSGroup getOwner() {
		return this.owner;
	}

	/**
	 * Package-private, so ownership is wired only by code in this package.
	 */
	final void setOwner(CSGroup owner) {
		this.owner = owner;
	}

	/**
	 * A group is found by identity, not by name.
	 */
	@Override
	public Object getKey() {
		return this;
	}
}
