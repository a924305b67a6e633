/*
 * Joins the list-backed selection with the HiSelection type so a list of picked items can be used
 * wherever a view's region expects a HiSelection.
 */
package com.miretra.seaview.browser;

import com.miretra.seaview.selection.ListSelection;

import java.util.List;

/**
 * The items a view has selected, from a list (e.g. the cells picked in a diagram).
 */
public class ListHiSelection extends ListSelection implements HiSelection {

	private static final long serialVersionUID = 1L;

	public ListHiSelection(List<?> items) {
		super(items);
	}
}
