/*
 * Thin wrappers over Arrays.sort. The natural-order form needs mutually Comparable elements, or
 * Arrays.sort throws ClassCastException.
 */
package com.miretra.util.sort;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Stable in-place sorting of arrays.
 */
public class Sorter {

	/** Sorts by the elements' natural order. */
	public static void sort(Object[] items) {
		Arrays.sort(items);
	}

	public static <T> void sort(T[] items, Comparator<? super T> comparator) {
		Arrays.sort(items, comparator);
	}
}
