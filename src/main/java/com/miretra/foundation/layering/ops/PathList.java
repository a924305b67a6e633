/*
 * The base for edits on a list of cells that share one expansion state. The cells are stored by
 * tag in the order given. The path is the state of the first cell, as computed by of, and the
 * model is taken from that first cell's grid. canApply needs at least one stored cell that still
 * sits in a grid.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.Model;

/**
 * An edit over a list of cells that all share one expansion state (the path the edit takes):
 * {@link #EXPAND} for collapsed cells that hold others, {@link #COLLAPSE} for expanded ones.
 */
public abstract class PathList extends LayeringEdit {

	/** State of a cell that can be expanded. */
	public static final String EXPAND = "expand";
	/** State of a cell that can be collapsed. */
	public static final String COLLAPSE = "collapse";

	/** The state of a cell that holds nothing to expand or collapse. */
	public static final String NONE = "none";

	/** The cells of the edit by tag, in the order given. */
	protected final Map entries = new LinkedHashMap();
	/** The state of the first cell: the path the edit takes. */
	protected final Object path;
	/**
	 * Taken once, from the first cell, in the constructor.
	 */
	private final Model model;

	protected PathList(Collection items) {
		// A null collection becomes a null array, which the other constructor treats as an empty
		// selection.
		this(items != null ? items.toArray() : null);
	}

	protected PathList(Object[] items) {
		Cell first = null;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof Cell) {
					Cell c = (Cell) items[i];
					// Cells are keyed by tag. A later cell with an equal tag replaces the earlier
					// one but keeps the position where that tag was first entered.
					entries.put(c.getTag(), c);
					if (first == null) first = c;
				}
			}
		}
		// Only the first cell decides the path. With no cells, both path and model are null.
		path = first != null ? of(first, null) : null;
		model = first != null && first.getGrid() != null ? first.getGrid().getOwningModel() : null;
	}

	/**
	 * The expansion state of a cell: {@link #COLLAPSE} when expanded and holding cells,
	 * {@link #EXPAND} when collapsed and holding cells, else the given default, or {@link #NONE}
	 * without one (callers compare the state with equals).
	 */
	public static Object of(Cell cell, Object dflt) {
		// A null or childless cell gives the default, or NONE when no default is passed.
		if (cell == null || !cell.hasChildren()) return dflt != null ? dflt : NONE;
		return cell.isExpanded() ? COLLAPSE : EXPAND;
	}

	/**
	 * An overridable hook; by default it is the same as the static of.
	 */
	protected Object pathOf(Cell cell, Object dflt) {
		return of(cell, dflt);
	}

	@Override
	public boolean isCreating() {
		return true;
	}

	@Override
	public Model getModel() {
		return model;
	}

	/**
	 * Whether the edit has cells to work on.
	 */
	@Override
	public boolean canApply() {
		// Detached cells, those without a grid, do not count.
		for (Iterator i = entries.values().iterator(); i.hasNext();)
			if (((Cell) i.next()).getGrid() != null) return true;
		return false;
	}
}
