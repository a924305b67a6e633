/*
 * Copies a list and sorts the copy with the stored comparator, reversed when descending; the input
 * list stays unchanged.
 */
package com.miretra.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts lists with a comparator, ascending or descending.
 */
public class ListSorter {

	private final Comparator comparator;
	private boolean ascending = true;

	public ListSorter(Comparator comparator) {
		this.comparator = comparator;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	/** A sorted copy of the list; equal elements keep their order. */
	@SuppressWarnings("unchecked")
	public List sort(List list) {
		List sorted = new ArrayList(list);
		// List.sort is stable and the reversed comparator still returns 0 for ties, so equal
		// elements keep their relative order even when descending.
		sorted.sort(ascending ? comparator : comparator.reversed());
		return sorted;
	}
}
