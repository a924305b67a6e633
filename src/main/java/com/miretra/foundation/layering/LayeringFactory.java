/*
 * Fills a cell's child grid from the hierarchy node the cell is bound to. Each accepted child
 * becomes a cell in one initial layer. Every graph key under that child is mapped to its cell, so
 * dependencies between deeper items count for their ancestors' cells. LevelizeOperation then
 * receives the grid, the graph and that mapping. Expansion populates lazily, so a cell's layering
 * is built the first time it is populated or expanded and never again.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.ops.LevelizeOperation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the layering inside a cell from the item the cell stands for: a cell for each child of
 * the item, put into layers by the dependencies between the children (those of the items below
 * them included), and expands cells to show their layerings.
 */
public class LayeringFactory {

	/** What a factory builds from: the dependencies of the model and the options of the build. */
	public static class Context {

		/**
		 * May be null, in which case populate skips levelizing.
		 */
		public final CollabGraph graph;
		public final LayeringOptions options;

		public Context(CollabGraph graph, LayeringOptions options) {
			this.graph = graph;
			this.options = options;
		}
	}

	protected final Context context;

	public LayeringFactory(Context context) {
		this.context = context;
	}

	/**
	 * Builds the layering of the cell unless it was built before: nothing when the cell stands for
	 * no item.
	 */
	public void populate(Cell cell) {
		// Already populated cells return at once. A cell bound to no item is not marked populated,
		// so it is checked again on the next call.
		if (cell.isPopulated()) return;
		HiViewObject item = cell.getModelRef() != null ? cell.getModelRef().getNode() : null;
		if (item == null) return;
		// Maps each graph node key to the cell of the top-level child the node lies under.
		Map<NodeKey, Cell> cellOf = new HashMap<NodeKey, Cell>();
		Layer layer = null;
		for (HiViewObject child : item.getChildren()) {
			if (!accepts(child)) continue;
			// All accepted children go into this one layer before levelize is given the child
			// grid.
			if (layer == null) layer = cell.createChildGrid().addLayer();
			Cell c = layer.addCell();
			c.setName(child.getName());
			c.bind(child.getQualifiedName(true), child);
			mapItems(child, c, cellOf);
		}
		cell.setPopulated(true);
		// Levelizing needs at least one cell, the option turned on and a graph. The lambda
		// resolves each dependency end through cellOf and gives null for nodes under no accepted
		// child.
		if (layer != null && context.options.isLevelized() && context.graph != null)
			LevelizeOperation.levelize(cell.getChildGrid(), context.graph, end -> cellOf.get(end), false);
	}

	/**
	 * Expands the cell, its layering built first; deep expands every cell inside it the same way,
	 * else expandChildren expands the cells directly inside it.
	 */
	public void expand(Cell cell, boolean deep, boolean expandChildren) {
		if (cell == null) return;
		populate(cell);
		cell.setExpanded(true);
		if (!deep && !expandChildren) return;
		for (Iterator i = cell.getCells().iterator(); i.hasNext();) {
			Cell child = (Cell) i.next();
			// Deep expansion recurses, so each nested cell is populated before its own children
			// are. Without deep, only the direct children are populated and expanded.
			if (deep) expand(child, true, false);
			else {
				populate(child);
				child.setExpanded(true);
			}
		}
	}

	/** Whether a child item gets a cell: one with children always, a leaf when the options say. */
	protected boolean accepts(HiViewObject child) {
		return child.hasChildren() || context.options.isIncludeLeaves();
	}

	/** Maps the graph node of the item and of every item below it to the cell. */
	private static void mapItems(HiViewObject item, Cell cell, Map<NodeKey, Cell> cellOf) {
		// Items that are not EntityNodes, or that have no key, are not mapped, but their
		// descendants still are. A key put twice keeps the last cell.
		if (item instanceof EntityNode && ((EntityNode) item).getNodeKey() != null)
			cellOf.put(((EntityNode) item).getNodeKey(), cell);
		for (HiViewObject child : item.getChildren())
			mapItems(child, cell, cellOf);
	}
}
