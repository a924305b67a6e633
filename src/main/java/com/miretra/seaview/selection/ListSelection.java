/*
 * A plain list selection whose type marks it as made from table rows; items keep the given order.
 */
package com.miretra.seaview.selection;

import java.util.List;

/**
 * A selection made from a list of objects (the entities of selected rows).
 */
public class ListSelection extends SelectionList {

	private static final long serialVersionUID = 1L;

	public ListSelection(List<?> items) {
		super(items);
	}

}
