/*
 * A list-backed HiSelection kept in the order items were added, with a helper that turns any
 * Selection into one.
 */
package com.miretra.seaview.browser.common;

import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.selection.Selection;
import com.miretra.seaview.selection.SelectionList;

import java.util.Collection;

/**
 * The model items a composition view has selected, kept as a plain list in selection order (the
 * nodes of a graph explorer, or the selection of a composition panel).
 */
public class BasicHiSelection extends SelectionList implements HiSelection {

	private static final long serialVersionUID = 1L;

	public BasicHiSelection() {
	}

	public BasicHiSelection(Collection<?> nodes) {
		super(nodes);
	}

	/**
	 * The items of the selection as a HiSelection: the selection itself when it is one already,
	 * else a copy of its items; an empty selection for null.
	 */
	public static HiSelection fromSelection(Selection selection) {
		// A HiSelection passed in is returned itself rather than copied, so later changes to it
		// show through the result.
		if (selection instanceof HiSelection)
			return (HiSelection) selection;
		BasicHiSelection result = new BasicHiSelection();
		// Null gives an empty selection instead of an exception; any other Selection has its items
		// copied into a new list.
		if (selection != null)
			result.addAll(selection.getItems());
		return result;
	}
}
