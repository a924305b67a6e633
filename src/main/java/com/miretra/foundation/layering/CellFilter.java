/*
 * Holds what a cell contains: the filters parsed from its pattern text and, as a Grid, the cell's
 * nested rows. parse must run before the filter queries mean anything; until then the text is null
 * and nothing matches. Several patterns are joined into one filter that matches when any of them
 * does. The model is reached through the grid of the owning cell.
 */
package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.List;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.util.pattern.PatternException;

/**
 * What a cell holds: the filters read from its pattern text (comma separated wildcard patterns)
 * and its nested grid of cells.
 */
public class CellFilter extends Grid {

	/** Wildcard of cell patterns. */
	public static final char WILDCARD = '*';

	private final Cell cell;
	private String text = null;
	/**
	 * LayerFilter objects, kept in the order their patterns appear in the text.
	 */
	private final List filters = new ArrayList();
	/**
	 * Set when at least one pattern failed to compile. The patterns that did compile are still
	 * kept.
	 */
	private boolean invalid = false;
	private HiViewObject view = null;

	public CellFilter(Cell cell) {
		this.cell = cell;
	}

	public final Cell getCell() {
		return cell;
	}

	@java.lang.Override
	public LayeringModel getModel() {
		Grid g = cell.getGrid();
		// A cell not yet placed in a grid has no model.
		return g != null ? g.getModel() : null;
	}

	/**
	 * Reads the comma separated patterns of the given text into filters.
	 */
	final void parse(String text) {
		this.text = text;
		// Resetting first makes a second parse replace the earlier filters rather than add to
		// them. Null text leaves no filter.
		filters.clear();
		invalid = false;
		if (text == null) return;
		String[] parts = text.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			// Blank pieces are skipped, so "a.*, ,b.*" gives two filters.
			if (p.length() == 0) continue;
			try {
				filters.add(new LayerFilter(p, WILDCARD));
			} catch (PatternException | RuntimeException x) {
				invalid = true;
			}
		}
	}

	public final boolean isInvalid() {
		return invalid;
	}

	public final int getFilterCount() {
		return filters.size();
	}

	public final NodeFilter getFilter(int i) {
		return (NodeFilter) filters.get(i);
	}

	/**
	 * One filter for the whole pattern: it matches what any of the pattern's filters matches, or
	 * null when the pattern has no filter.
	 */
	public final NodeFilter getFilter() {
		if (filters.isEmpty()) return null;
		// A single filter is returned as it is, so its toString gives its own pattern, not the
		// whole text.
		if (filters.size() == 1) return (NodeFilter) filters.get(0);
		// The joined filter reads the live list, so a later parse changes what it matches.
		return new NodeFilter() {
			@java.lang.Override
			public boolean hasWildcards() {
				for (int i = 0; i < filters.size(); i++)
					if (((NodeFilter) filters.get(i)).hasWildcards()) return true;
				return false;
			}

			@java.lang.Override
			public boolean matches(Object test) {
				for (int i = 0; i < filters.size(); i++)
					if (((NodeFilter) filters.get(i)).matches(test)) return true;
				return false;
			}

			@java.lang.Override
			public boolean isMoreSpecific(NodeFilter other) {
				// It counts as more specific only when every part filter is more specific than the
				// other.
				for (int i = 0; i < filters.size(); i++)
					if (!((NodeFilter) filters.get(i)).isMoreSpecific(other)) return false;
				return true;
			}

			@java.lang.Override
			public String toString() {
				return text;
			}
		};
	}

	/**
	 * Whether the pattern takes the given item (by its name).
	 */
	public final boolean matches(Object item) {
		NodeFilter f = getFilter();
		// With no patterns, nothing matches.
		return f != null && f.matches(item);
	}

	public HiViewObject getView() {
		return view;
	}

	public void setView(HiViewObject view) {
		this.view = view;
	}

	@java.lang.Override
	public String toString() {
		return text != null ? text : "";
	}
}
