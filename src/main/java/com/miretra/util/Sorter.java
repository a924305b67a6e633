package com.miretra.util;

/**
 * A {@link ColumnSorter} over several keys: rows are ordered by the first provider's keys, then
 * by the next ones' where those are equal.
 */
public class Sorter extends ColumnSorter {

	/** Gives one of the keys a row is sorted by. */
	public interface KeyProvider extends ColumnSorter.SortKeyProvider {
	}

	public Sorter(KeyProvider[] providers) {
		super(providers);
	}
}
