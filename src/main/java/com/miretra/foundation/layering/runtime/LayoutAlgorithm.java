/*
 * Finds which model items of a collaboration graph a runtime layering places in a cell. Every
 * graph node is resolved to a model item through HiViewResolver, and that item is looked up in the
 * layering. findViews keeps the items whose cell is covered by the given cell. findUnassociated
 * keeps the in-scope items that no cell takes. Subclasses decide only what coverage means: Primary
 * also counts nested cells, while Secondary counts the exact cell alone.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewList;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HiViewObjectSet;

/**
 * Finds the model items of a graph that a cell of a runtime layering stands for, or that no cell
 * takes. The algorithms differ in which cells count as taking an item.
 */
public abstract class LayoutAlgorithm {

	/**
	 * Whether an item looked up to <code>found</code> belongs to <code>cell</code>.
	 */
	protected abstract boolean covers(LayoutCell cell, LayoutCell found);

	/**
	 * The items of the graph that belong to the cell; empty without a graph.
	 */
	public HiViewList findViews(CollabGraph graph, RuntimeLayering layering, LayoutCell cell) {
		HiViewList res = new HiViewList();
		// A missing layering gives an empty result here. In findUnassociated, a missing layering
		// instead makes every item unassociated.
		if (graph == null || layering == null) return res;
		for (NodeKey n : graph.getNodes()) {
			HiViewObject item = HiViewResolver.resolve(n);
			// Nodes that resolve to no model item are skipped by both methods.
			if (item == null) continue;
			LayoutCell found = layering.lookupNode(item);
			if (found != null && covers(cell, found)) res.add(item);
		}
		return res;
	}

	/**
	 * The items of the graph that no cell of the layering takes, of those within the given scope
	 * (all items when it is null).
	 */
	public HiViewObjectSet findUnassociated(CollabGraph graph, RuntimeLayering layering, HiViewObject scope) {
		HiViewObjectSet res = new HiViewObjectSet();
		if (graph == null) return res;
		for (NodeKey n : graph.getNodes()) {
			HiViewObject item = HiViewResolver.resolve(n);
			// The scope item itself and anything within it pass; with a null scope every resolved
			// item passes.
			if (item == null || (scope != null && item != scope && !item.isWithin(scope))) continue;
			// Without a layering, no cell can take an item, so every in-scope item is returned.
			if (layering == null || layering.lookupNode(item) == null) res.add(item);
		}
		return res;
	}

	/**
	 * Items taken by the cell or by any cell nested in it.
	 */
	public static class Primary extends LayoutAlgorithm {
		@java.lang.Override
		protected boolean covers(LayoutCell cell, LayoutCell found) {
			// The identity test makes a cell cover its own items whatever encloses returns for the
			// cell itself.
			return found == cell || cell.encloses(found);
		}
	}

	/**
	 * Items taken by the cell itself.
	 */
	public static class Secondary extends LayoutAlgorithm {
		@java.lang.Override
		protected boolean covers(LayoutCell cell, LayoutCell found) {
			return found == cell;
		}
	}

	/**
	 * The algorithm used when none is chosen: as {@link Primary}.
	 */
	public static class Default extends Primary {
	}
}
