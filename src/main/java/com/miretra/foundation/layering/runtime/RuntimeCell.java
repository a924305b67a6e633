/*
 * Cell of a runtime model holding a deduplicated item list and a running outgoing weight. The
 * inherited size is kept equal to the number of items. Counts and item lists also include the
 * items of nested RuntimeCells, and the path is built from the names of RuntimeCell ancestors.
 * invalidateCache wipes items, weight, size and violations together.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Row;

/**
 * A cell of a runtime model: it keeps the items mapped to it and the weight of the dependencies
 * running out of it.
 */
public class RuntimeCell extends LayerElement implements RuntimeElement {

	private final List items = new ArrayList();
	/**
	 * Grows only through addWeight and returns to 0 only in invalidateCache.
	 */
	private int outWeight = 0;

	public RuntimeCell(LayeringSystem system, Row row) {
		super(system, row);
	}

	/**
	 * Maps an item to this cell (once).
	 */
	public void addItem(Object item) {
		if (!items.contains(item)) {
			items.add(item);
			// The size tracks only this cell's items, not nested ones.
			setSize(items.size());
		}
	}

	public List getItems() {
		return new ArrayList(items);
	}

	/**
	 * The number of model items mapped to this cell and to the cells nested in it.
	 */
	@Override
	public int getContentCount() {
		// For example, 2 own items plus nested cells holding 3 and 1 give 6. Nested cells that are
		// not RuntimeCells add nothing.
		int count = items.size();
		if (hasChildren())
			for (Object c : getChildGrid().getCells(true))
				if (c instanceof RuntimeCell) count += ((RuntimeCell) c).items.size();
		return count;
	}

	public boolean hasContents() {
		return !items.isEmpty() || hasChildren();
	}

	/**
	 * The path of the cell: the names of its ancestors and its own, joined by the system's
	 * separator.
	 */
	public String getPath() {
		// Falls back to "." when the cell has no owner.
		String sep = getOwner() != null ? String.valueOf(getOwner().getSeparator()) : ".";
		// The recursion stops at the first parent that is not a RuntimeCell. Cells c in b in a
		// with separator '.' give "a.b.c".
		return getParentCell() instanceof RuntimeCell ? ((RuntimeCell) getParentCell()).getPath() + sep + getName() : getName();
	}

	/**
	 * The pattern text the cell maps items by.
	 */
	public String getSource() {
		return getPatternText();
	}

	void addWeight(int w) {
		outWeight += w;
	}

	@java.lang.Override
	public String getLabel() {
		return getDisplayName();
	}

	@java.lang.Override
	public boolean isWithin(RuntimeElement other) {
		// Unlike LayoutCell, this uses contains and rules out the cell itself explicitly.
		return other instanceof Cell && other != this && ((Cell) other).contains(this);
	}

	@java.lang.Override
	public List collectChildItems() {
		List res = new ArrayList(items);
		if (hasChildren())
			for (Iterator i = getChildGrid().getCells(true).iterator(); i.hasNext();) {
				Object c = i.next();
				if (c instanceof RuntimeCell) res.addAll(((RuntimeCell) c).items);
			}
		return res;
	}

	@java.lang.Override
	public int countItems() {
		return collectChildItems().size();
	}

	@java.lang.Override
	public int getElementWeight() {
		return outWeight;
	}

	@java.lang.Override
	public void invalidateCache() {
		// Everything mapped or counted is wiped together, unlike LayoutCell, which keeps its
		// entries.
		items.clear();
		outWeight = 0;
		setSize(0);
		setViolations(0);
	}
}
