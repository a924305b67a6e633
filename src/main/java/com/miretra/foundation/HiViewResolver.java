/*
 * Unwraps user-interface objects step by step until a HiViewObject appears. Each step follows one
 * link: a group's item, a graph node's data, a cell's content node, or a selection's or tree
 * node's user object.
 */
package com.miretra.foundation;

import com.miretra.foundation.diagram.SelectionItem;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.grouping.GroupNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Finds the model node behind an object the user interface holds: a model node stands for itself;
 * a graph node, a grouping node, a layering cell, a diagram selection or a tree node stands for
 * what it carries.
 */
public final class HiViewResolver {

	private HiViewResolver() {
	}

	/**
	 * The model node behind the object, or null when there is none.
	 */
	public static HiViewObject resolve(Object o) {
		// At most 16 steps, so a chain that loops back on itself ends with null instead of
		// spinning. A tree node holding a GraphNode that holds a model node takes three steps.
		for (int depth = 0; o != null && depth < 16; depth++) {
			// This is tested before HiViewObject, so a group node with an item is unwrapped even
			// if it is a model node itself. One without an item falls through to the later tests.
			if (o instanceof GroupNode && ((GroupNode) o).getItem() != null) {
				o = ((GroupNode) o).getItem();
			} else if (o instanceof HiViewObject) {
				return (HiViewObject) o;
			} else if (o instanceof GraphNode) {
				o = ((GraphNode) o).data;
			} else if (o instanceof Cell) {
				Cell cell = (Cell) o;
				o = cell.getContent() != null ? cell.getContent().getNode() : null;
			} else if (o instanceof SelectionItem) {
				o = ((SelectionItem) o).getUserObject();
			} else if (o instanceof DefaultMutableTreeNode) {
				o = ((DefaultMutableTreeNode) o).getUserObject();
			} else {
				return null;
			}
		}
		return null;
	}
}
