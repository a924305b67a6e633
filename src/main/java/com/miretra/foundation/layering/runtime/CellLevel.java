/*
 * Groups the layers of a layout into one depth level and lists their cells, either flat or
 * together with every nested cell in depth-first order. It reports a score, falling back to zero
 * when the level was never scored. collectLevels numbers each layer from a base depth and walks
 * child grids one level deeper each time, mapping each node key to the one-layer level its cell
 * sits at. Both public constructors run the private one first, so the level and the measure are
 * set before any layer is added.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;

/**
 * One level of a layout: layers of cells at a depth counted from the top. Each layer lies one
 * level below the one before it, and the cells nested in a cell one level below that cell.
 */
public class CellLevel {

	/** The depth of this level, 0 at the top. */
	public final int level;

	/**
	 * Filled only by the constructors; the order of the layers sets the depth each one gets in
	 * collectLevels.
	 */
	private final List<Layer> layers = new ArrayList<Layer>();
	/**
	 * May be null when the level was never scored; getMeasure hides that behind zero.
	 */
	private final Number measure;

	/**
	 * The level made of all the layers of a grid.
	 */
	public CellLevel(Grid grid, int level, Number measure) {
		this(level, measure);
		for (int r = 0; r < grid.getLayerCount(); r++)
			layers.add(grid.getLayer(r));
	}

	/**
	 * The level made of one layer.
	 */
	public CellLevel(Layer layer, int level, Number measure) {
		this(level, measure);
		layers.add(layer);
	}

	private CellLevel(int level, Number measure) {
		this.level = level;
		this.measure = measure;
	}

	/**
	 * The cells of this level; with nested, the cells nested in them too.
	 */
	@SuppressWarnings("unchecked")
	public List<Cell> getCells(boolean nested) {
		List<Cell> cells = new ArrayList<Cell>();
		for (Layer layer : layers) {
			for (int c = 0; c < layer.getCellCount(); c++) {
				Cell cell = layer.getCell(c);
				// A parent cell goes in before its nested cells, and getCells(true) on the child
				// grid reaches every depth below, so the list is in depth-first order.
				cells.add(cell);
				if (nested && cell.hasChildren())
					cells.addAll(cell.getChildGrid().getCells(true));
			}
		}
		return cells;
	}

	/**
	 * The score of the level (the share of the model's dependencies that keep to it); 0 when it
	 * was not scored.
	 */
	public Number getMeasure() {
		return measure != null ? measure : Integer.valueOf(0);
	}

	/**
	 * Records, for each node of the view that a cell of this level (or a cell nested in one)
	 * stands for, the level the cell lies at.
	 *
	 * @param context the view whose nodes count; null counts every node
	 * @param parent the cell whose nested grid this level is, null at the top
	 * @param parentLevel the level of that cell, null at the top
	 * @param levels receives the level of each node, keyed by the node
	 */
	public void collectLevels(HiViewContext context, Cell parent, CellLevel parentLevel, Map<NodeKey, CellLevel> levels) {
		// At the top the base is this level's own depth; under a parent cell it is one deeper than
		// the parent, so for a parent at level 2 the first layer of its grid gets 3 and the second
		// gets 4.
		int base = parentLevel != null ? parentLevel.level + 1 : level;
		for (int r = 0; r < layers.size(); r++) {
			Layer layer = layers.get(r);
			// Each layer gets its own one-layer level, and that is what the map stores, so all
			// nodes of one layer share one CellLevel instance.
			CellLevel at = new CellLevel(layer, base + r, null);
			for (int c = 0; c < layer.getCellCount(); c++) {
				Cell cell = layer.getCell(c);
				// Cells without a node reference are not recorded but are still descended into.
				// With a context, only nodes the view finds are kept, and a key met twice keeps
				// the last level put.
				NodeKey key = cell.getNodeRef() != null ? cell.getNodeRef().getKey() : null;
				if (key != null && (context == null || context.findNode(key) != null))
					levels.put(key, at);
				// The recursion gets this cell's level as parentLevel, so the base of the nested
				// grid is at.level + 1.
				if (cell.hasChildren())
					new CellLevel(cell.getChildGrid(), at.level + 1, null).collectLevels(context, cell, at, levels);
			}
		}
	}
}
