/*
 * Delegates to Arrays.sort, which is stable for object arrays and sorts by natural order when the
 * comparator is null.
 */
package com.miretra.util.collections;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Stable in-place sorting of arrays with a comparator.
 */
public class Sorting {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void sort(Object[] items, Comparator comparator) {
		Arrays.sort(items, comparator);
	}
}
