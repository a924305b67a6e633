/*
 * Maps items to cells and records layering violations. resolveElement finds and caches each item's
 * cell. applyDependency resolves both ends of a dependency, adds its weight to the source cell
 * and, when the source may not depend on the target, files it under one association per pair of
 * cells. The cache and the violations both last until resetRuntime clears them.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.layering.Cell;

/**
 * A diagram checked at run time: model items are mapped to its cells by their patterns, and each
 * dependency between items is checked against the layering. A dependency whose source cell may
 * not depend on its target cell is a violation, recorded as a synthetic association between the
 * two cells.
 */
public class RuntimeModel extends RuntimePackageNode implements LayerRule {

	/**
	 * Maps an item key to its element, null included, so an item that matched no cell is not
	 * matched again before the reset.
	 */
	private final Map itemCells = new HashMap();
	private final List violations = new ArrayList();

	public RuntimeModel(LayeringRuntime system) {
		super(system);
	}

	@java.lang.Override
	public LayeringRuntime getSystem() {
		return (LayeringRuntime) system;
	}

	/**
	 * The cell an item (a graph node, or any object by its name) maps to: of the cells whose
	 * pattern matches the item's name, the one with the most specific filter. Null when none.
	 */
	public RuntimeElement resolveElement(Object item) {
		// Graph nodes are keyed by their data, so a node and its data object share one cache
		// entry.
		Object key = item instanceof GraphNode ? ((GraphNode) item).data : item;
		// containsKey rather than a null test on get, so a cached null is returned instead of
		// repeating the match.
		if (itemCells.containsKey(key)) return (RuntimeElement) itemCells.get(key);
		String name = String.valueOf(key);
		Cell best = isExcluded(name) ? null : matchCell(name);
		RuntimeElement element = best instanceof RuntimeElement ? (RuntimeElement) best : null;
		// Runs only on the first resolution of a key, so each item is added to its cell once per
		// reset.
		if (best instanceof RuntimeCell) ((RuntimeCell) best).addItem(key);
		itemCells.put(key, element);
		return element;
	}

	/**
	 * The runtime cell a model node maps to; null when it maps to none.
	 */
	public RuntimeCell findCell(com.miretra.foundation.dependency.ViewNode node) {
		RuntimeElement e = resolveElement(node);
		return e instanceof RuntimeCell ? (RuntimeCell) e : null;
	}

	/**
	 * Checks one dependency against this diagram. Returns the violation it adds to, or null when
	 * the dependency keeps to the diagram or is not mapped by it.
	 */
	public RuntimeAssociation applyDependency(LSRDependency dep) {
		RuntimeElement from = resolveElement(dep.getSource());
		RuntimeElement to = resolveElement(dep.getTarget());
		// Unmapped ends and a dependency inside a single cell are never violations.
		if (!(from instanceof Cell) || !(to instanceof Cell) || from == to) return null;
		if (from.isExcluded() || to.isExcluded()) return null;
		Cell source = (Cell) from;
		Cell target = (Cell) to;
		// Weight is added before the rule check, so a cell's weight covers every mapped dependency
		// out of it, allowed or not; a dependency of weight 5 adds 5 either way.
		if (from instanceof RuntimeCell) ((RuntimeCell) from).addWeight(dep.getWeight());
		if (source.allowsDependencyOn(target, isAdjacentLayersOnly())) return null;
		// Linear search over all violations, so two dependencies from cell A to cell B end up in
		// one association holding both.
		RuntimeAssociation violation = findViolation(source, target);
		if (violation == null) {
			violation = new RuntimeAssociation(source, target, true);
			violations.add(violation);
		}
		violation.addDependency(dep);
		// Counts dependencies, not associations: the two dependencies above raise A's count by 2.
		source.setViolations(source.getViolations() + 1);
		// The association goes in as the first argument; RuntimeDependency.violates, for one,
		// reads the two cells off an association passed this way.
		dep.violates(violation, this);
		return violation;
	}

	private RuntimeAssociation findViolation(Cell source, Cell target) {
		for (int i = 0; i < violations.size(); i++) {
			RuntimeAssociation v = (RuntimeAssociation) violations.get(i);
			if (v.getCell() == source && v.getTarget() == target) return v;
		}
		return null;
	}

	/**
	 * The violations found since the last reset, one association per pair of cells.
	 */
	public List getViolatingAssociations() {
		// A copy, so callers cannot alter the recorded violations through it.
		return new ArrayList(violations);
	}

	/**
	 * The dependencies found to break the diagram since the last reset.
	 */
	public List getViolations() {
		List res = new ArrayList();
		for (int i = 0; i < violations.size(); i++)
			res.addAll(((RuntimeAssociation) violations.get(i)).getDependencies());
		return res;
	}

	/**
	 * The number of dependencies that break the diagram.
	 */
	public int getViolationCount() {
		int n = 0;
		// Two associations holding 2 and 3 dependencies give 5, the same number of entries
		// getViolations lists.
		for (int i = 0; i < violations.size(); i++)
			n += ((RuntimeAssociation) violations.get(i)).getDependencyCount();
		return n;
	}

	/**
	 * Drops the mapping and the violations, to check again.
	 */
	public void resetRuntime() {
		itemCells.clear();
		violations.clear();
		// Runtime elements drop their own cached state, while plain cells only have their
		// violation count set back to zero.
		for (Iterator i = getCells(true).iterator(); i.hasNext();) {
			Object c = i.next();
			if (c instanceof RuntimeElement) ((RuntimeElement) c).invalidateCache();
			else ((Cell) c).setViolations(0);
		}
	}

}
