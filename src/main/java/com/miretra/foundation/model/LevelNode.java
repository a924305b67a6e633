/*
 * Stands for one item at one hierarchy level and keeps the members grouped under it. The view and
 * the member list come from GraphViewBase.levelBelow, which is called again on the first request
 * to build this node's child level.
 */
package com.miretra.foundation.model;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.View;

import java.util.List;

/**
 * A node of the hierarchy of a graph view: an item of the model at one level, holding the items
 * of the graph found at or below it. Its level of contents is made when first asked for.
 */
public class LevelNode extends HiViewObject implements HierarchyNode {

	private final GraphViewBase view;
	private final HiViewObject item;
	private final List<HiViewObject> members;
	private GraphLevel childLevel;
	private boolean childLevelMade;

	LevelNode(GraphViewBase view, HiViewObject item, List<HiViewObject> members) {
		super(item.getName());
		this.view = view;
		this.item = item;
		this.members = members;
	}

	/**
	 * The model item the node stands for.
	 */
	public final HiViewObject getItem() {
		return this.item;
	}

	/**
	 * The items of the graph at or below the node.
	 */
	public final List<HiViewObject> getMembers() {
		return this.members;
	}

	@Override
	public GraphLevel getChildLevel() {
		// childLevelMade guards the lazy build, so a null result for a leaf is kept as well and
		// levelBelow runs at most once per node.
		if (!this.childLevelMade) {
			this.childLevelMade = true;
			// A node whose only member is its own item has nothing below it, so it counts as a
			// leaf.
			boolean onlySelf = this.members.size() == 1 && this.members.get(0) == this.item;
			this.childLevel = onlySelf ? null : this.view.levelBelow(this.item, this.members);
		}
		return this.childLevel;
	}

	/**
	 * The view of the item the node stands for.
	 */
	@Override
	public View getView() {
		return this.item.getView();
	}

	@Override
	public Object getKey() {
		return this.item;
	}

	@Override
	public String getName(boolean qualified) {
		return this.item.getName(qualified);
	}
}
