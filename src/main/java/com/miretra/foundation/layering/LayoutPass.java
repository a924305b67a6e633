/*
 * Exposes parts of LayeringBuilder to a layout pass. It sets the inherited looseAdding flag, and
 * it turns a null start node into the builder's hierarchy before handing over to findTop. Filling
 * a cell's grid is passed straight to build.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * One pass laying out the cells of a grid from a hierarchy, as a cell is expanded: the tree
 * below a node is added ({@link #addTree(LayoutPass, HiViewObject)}) and the grid populated from
 * it.
 */
public class LayoutPass extends LayeringBuilder {

	public LayoutPass(LayoutSettings settings) {
		super(settings);
	}

	/**
	 * Whether nodes without children get cells too.
	 */
	public void setLooseAdding(boolean looseAdding) {
		this.looseAdding = looseAdding;
	}

	/**
	 * Adds the tree below the node (the root of the hierarchy when it is null) and returns the
	 * node the grid is populated from, as {@link #findTop(LayeringBuilder, HiViewObject)}.
	 */
	public HiViewObject addTree(LayoutPass pass, HiViewObject root) {
		// A null root falls back to the hierarchy only when the hierarchy is a HiViewObject;
		// otherwise null goes on to findTop unchanged.
		if (root == null && hierarchy instanceof HiViewObject) root = (HiViewObject) hierarchy;
		return findTop(pass, root);
	}

	/**
	 * Populates the grid of the cell from the node, at the given level.
	 */
	public void populate(Cell cell, Grid grid, HiViewObject node, int level) {
		build(cell, grid, node, level);
	}
}
