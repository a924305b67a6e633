/*
 * Sorts the direct cells of a grid into layers by their dependencies. The graph's edges are mapped
 * to cells, then lifted to the grid's own cells, giving a "uses" relation. Tarjan's algorithm
 * groups that relation into strongly connected components. levels gives each component one more
 * than the highest level it uses, and arrange rebuilds the grid's layers from those levels. With
 * deep set, the same steps run on each nested grid that has more than one cell.
 */
package com.miretra.foundation.layering.ops;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.runtime.RuntimeLayering;

/**
 * Puts the cells inside a cell (or the top cells of a layering) into layers by their
 * dependencies: a cell that depends on nothing beside it goes to the bottom layer, and every other
 * cell to the layer right above the highest cell it depends on. Cells that depend on each other in
 * a cycle share a layer. With <code>deep</code> the nested grids are levelized too.
 */
public class LevelizeOperation extends LayeringEvent {

	private final RuntimeLayering layering;
	private final Cell cell;
	private final CollabGraph graph;
	private final boolean deep;

	public LevelizeOperation(RuntimeLayering layering, Cell cell, CollabGraph graph, boolean deep) {
		this.layering = layering;
		this.cell = cell;
		this.graph = graph;
		this.deep = deep;
	}

	@Override
	public String validate() {
		if (layering == null) return "No layering to levelize";
		if (graph == null) return "No dependencies to levelize by";
		if (cell != null && !cell.hasChildren()) return "Cell has nothing to levelize";
		return null;
	}

	@Override
	public LayeringModel getModel() {
		return layering;
	}

	@Override
	public LayeredObject getTarget() {
		return cell;
	}

	@Override
	public String execute() {
		String error = validate();
		if (error != null) return error;
		// With no cell given, the whole layering is levelized as a grid; otherwise only the cell's
		// child grid is.
		Grid grid = cell != null ? cell.getChildGrid() : layering;
		// Graph nodes are mapped to cells through the layering's lookupNode; a node it cannot map
		// yields null and its edges are dropped.
		levelize(grid, graph, item -> layering.lookupNode(item), deep);
		return null;
	}

	/**
	 * Levelizes the direct cells of the grid by the edges of the graph, whose ends are mapped to
	 * cells by the given function (null for items of no cell).
	 */
	public static void levelize(Grid grid, CollabGraph graph, Function<Object, Cell> cellOf, boolean deep) {
		List<Cell> cells = new ArrayList<Cell>();
		for (Iterator i = grid.getCells(false).iterator(); i.hasNext();)
			cells.add((Cell) i.next());
		// Keyed by identity, so each Cell object gets its own set, whatever its equals method
		// does.
		Map<Cell, Set<Cell>> uses = new IdentityHashMap<Cell, Set<Cell>>();
		for (Cell c : cells)
			uses.put(c, new LinkedHashSet<Cell>());
		for (Iterator i = graph.getEdges().iterator(); i.hasNext();) {
			Edge e = (Edge) i.next();
			// Each end is lifted to the direct cell of this grid that contains it; ends outside
			// the grid become null.
			Cell from = directCell(grid, cellOf.apply(e.fromNode));
			Cell to = directCell(grid, cellOf.apply(e.toNode));
			// Edges between two items of the same direct cell are ignored, so a cell never uses
			// itself. A LinkedHashSet keeps repeated edges from adding a duplicate.
			if (from != null && to != null && from != to) uses.get(from).add(to);
		}
		arrange(grid, cells, levels(cells, uses));
		if (deep) {
			for (Cell c : cells) {
				// LayerElement cells keep their nested grid in getLayerList; other cells keep it
				// in getNestedModel.
				Grid nested = c instanceof LayerElement ? ((LayerElement) c).getLayerList() : c.getNestedModel();
				// A nested grid with one cell or none has nothing to order, so it is not visited,
				// and neither is anything inside it.
				if (nested != null && nested.getCells(false).size() > 1) levelize(nested, graph, cellOf, true);
			}
		}
	}

	/**
	 * The direct cell of the grid that holds the given cell, or null when the grid does not hold it.
	 */
	private static Cell directCell(Grid grid, Cell c) {
		// Climbs through parent cells until one sits directly in the grid; reaching the top
		// without a match gives null.
		for (; c != null; c = c.getParentCell())
			if (c.getGrid() == grid) return c;
		return null;
	}

	/**
	 * The level of each cell: 0 for cells using no other cell, else one more than the highest
	 * level they use; the cells of a cycle (a strongly connected set) share one level.
	 */
	static Map<Cell, Integer> levels(List<Cell> cells, Map<Cell, Set<Cell>> uses) {
		// Filled by Tarjan: each cell's component number, which equals that component's position
		// in components.
		Map<Cell, Integer> component = new IdentityHashMap<Cell, Integer>();
		List<List<Cell>> components = new ArrayList<List<Cell>>();
		new Tarjan(uses, component, components).run(cells);
		// Tarjan lists a component only after every component it uses, so one pass suffices.
		int[] level = new int[components.size()];
		for (int k = 0; k < components.size(); k++) {
			int l = 0;
			for (Cell c : components.get(k))
				for (Cell u : uses.get(c)) {
					int ku = component.get(u);
					// Uses inside the cell's own component are skipped, so a cycle does not raise
					// its own level. Example: A uses B, B uses C, and C uses B. {B,C} is emitted
					// first as component 0 and gets level 0; {A} is component 1 and gets level 0+1
					// = 1.
					if (ku != k) l = Math.max(l, level[ku] + 1);
				}
			level[k] = l;
		}
		Map<Cell, Integer> res = new HashMap<Cell, Integer>();
		for (Cell c : cells)
			res.put(c, level[component.get(c)]);
		return res;
	}

	/**
	 * Rebuilds the layers of the grid: the highest level on top. Cells keep their former order
	 * within a layer.
	 */
	private static void arrange(Grid grid, List<Cell> cells, Map<Cell, Integer> levels) {
		// With no cells, max stays 0, level 0's row is empty and skipped, and the grid is left
		// without layers.
		int max = 0;
		for (Cell c : cells)
			max = Math.max(max, levels.get(c));
		// Rows are entered from max down to 0, so the LinkedHashMap yields the highest level
		// first.
		Map<Integer, List<Cell>> byLevel = new LinkedHashMap<Integer, List<Cell>>();
		for (int l = max; l >= 0; l--)
			byLevel.put(l, new ArrayList<Cell>());
		for (Cell c : cells)
			byLevel.get(levels.get(c)).add(c);
		// Layers are removed from the last index backward so that each removal leaves the
		// remaining indices valid.
		for (int r = grid.getLayerCount() - 1; r >= 0; r--)
			grid.removeLayer(grid.getLayer(r));
		for (List<Cell> row : byLevel.values()) {
			// Every level from 0 to max is normally used, because a level above 0 is always one
			// more than a used level, so this only skips the empty case.
			if (row.isEmpty()) continue;
			Layer layer = grid.addLayer();
			for (Cell c : row)
				layer.insertCell(layer.getCellCount(), c);
		}
	}

	/**
	 * Tarjan's strongly connected components, listing each component after those it uses.
	 */
	private static final class Tarjan {
		private final Map<Cell, Set<Cell>> uses;
		private final Map<Cell, Integer> component;
		private final List<List<Cell>> components;
		/**
		 * The visit order number of each cell; a cell is unvisited exactly while it has no entry
		 * here.
		 */
		private final Map<Cell, Integer> index = new IdentityHashMap<Cell, Integer>();
		/**
		 * The smallest visit order reachable from the cell through cells still on the stack.
		 */
		private final Map<Cell, Integer> low = new IdentityHashMap<Cell, Integer>();
		private final List<Cell> stack = new ArrayList<Cell>();
		/**
		 * An identity-based set that answers "is it on the stack" in constant time instead of
		 * searching the list.
		 */
		private final Set<Cell> onStack = java.util.Collections.newSetFromMap(new IdentityHashMap<Cell, Boolean>());
		private int counter = 0;

		Tarjan(Map<Cell, Set<Cell>> uses, Map<Cell, Integer> component, List<List<Cell>> components) {
			this.uses = uses;
			this.component = component;
			this.components = components;
		}

		void run(List<Cell> cells) {
			for (Cell c : cells)
				if (!index.containsKey(c)) visit(c);
		}

		/**
		 * Recursive depth-first search, so the recursion depth grows with the longest chain of
		 * uses.
		 */
		private void visit(Cell c) {
			index.put(c, counter);
			low.put(c, counter);
			counter++;
			stack.add(c);
			onStack.add(c);
			for (Cell u : uses.get(c)) {
				if (!index.containsKey(u)) {
					visit(u);
					// After visiting a new successor, the cell takes on the successor's low link.
					low.put(c, Math.min(low.get(c), low.get(u)));
				} else if (onStack.contains(u)) {
					// A successor still on the stack belongs to the current search path, so its
					// visit order bounds the low link.
					low.put(c, Math.min(low.get(c), index.get(u)));
				}
			}
			// A cell whose low link equals its own index is the root of a component; every cell
			// above it on the stack belongs to that component.
			if (low.get(c).equals(index.get(c))) {
				List<Cell> comp = new ArrayList<Cell>();
				Cell x;
				do {
					x = stack.remove(stack.size() - 1);
					onStack.remove(x);
					// Components are numbered in the order they are completed. Any component a
					// cell uses completes before it, which is what allows the single pass in
					// levels.
					component.put(x, components.size());
					comp.add(x);
				} while (x != c);
				components.add(comp);
			}
		}
	}
}
