/*
 * Adds nothing to ItemSelection; the type marks items taken from a diagram, kept in the order
 * given.
 */
package com.miretra.seaview.selection;

import java.util.List;

/**
 * The items selected in a codemap diagram, in the diagram's selection order.
 */
public class ListItemSelection extends ItemSelection {

	private static final long serialVersionUID = 1L;

	public ListItemSelection(List<?> items) {
		super(items);
	}

}
