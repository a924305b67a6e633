/*
 * Walks a cell tree depth-first, recording each cell's bound node; a cell without a binding or
 * node adds nothing but its children are still visited, and a node bound to several cells appears
 * once.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;

import java.util.Map;

/**
 * Gathers the model nodes bound to a cell and to every cell nested in it.
 */
public final class CellNodeCollector {

	private CellNodeCollector() {
	}

	/** Puts each bound node into the map, keyed by itself, so the map serves as a set. */
	public static void collect(Cell cell, Map map) {
		if (cell.getBinding() != null && cell.getBinding().getNode() != null) {
			HiViewObject node = cell.getBinding().getNode();
			map.put(node, node);
		}
		for (int i = 0; i < cell.getChildCount(); i++)
			collect(cell.getChild(i), map);
	}
}
