/*
 * Adapts an array of KeyProviders to the SortKeyProviders that ColumnSorter takes, keeping the
 * array order as the sort priority.
 */
package com.miretra.util;

/**
 * A {@link ColumnSorter} over several keys: rows are ordered by the first provider's keys, then
 * by the next ones' where those are equal.
 */
public class Sorter extends ColumnSorter {

	/** Gives one of the keys a row is sorted by. */
	public interface KeyProvider {
		Comparable getKey(Object row);
	}

	public Sorter(KeyProvider[] providers) {
		super(asSortKeyProviders(providers));
	}

	private static SortKeyProvider[] asSortKeyProviders(KeyProvider[] providers) {
		SortKeyProvider[] keys = new SortKeyProvider[providers.length];
		for (int i = 0; i < providers.length; i++)
			keys[i] = providers[i]::getKey;
		return keys;
	}
}
