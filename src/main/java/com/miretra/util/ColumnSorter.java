/*
 * Comparator over table rows that asks each SortKeyProvider in turn for a key and compares the two
 * keys. It moves on to the next provider only while the rows tie. The ascending flag flips the
 * sign of the final result, and sort applies this comparator to a copy of a list. The enabled and
 * active flags are only stored and read back in this class.
 */
package com.miretra.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the rows of a table column by the sort keys its {@link SortKeyProvider} gives. Null keys
 * sort first. A sorter can be disabled (the column cannot be sorted) and marks whether it is the
 * active sort of its table.
 */
public class ColumnSorter implements Comparator<Object> {

	/** Gives the key a row is sorted by. */
	public interface SortKeyProvider {
		Comparable getSortKey(Object row);
	}

	private final SortKeyProvider[] providers;
	private boolean ascending = true;
	private boolean enabled = true;
	private boolean active;

	public ColumnSorter(SortKeyProvider provider) {
		this(new SortKeyProvider[] { provider });
	}

	/** Sorts by the first provider's keys, then the next ones' for rows whose keys are equal. */
	protected ColumnSorter(SortKeyProvider[] providers) {
		this.providers = providers;
	}

	public boolean isAscending() {
		return ascending;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(Object a, Object b) {
		int c = 0;
		// With two providers, rows keyed ("b", 1) and ("b", 2) tie on the first key, so the second
		// key orders them and the result is -1.
		for (int i = 0; i < providers.length && c == 0; i++) {
			Comparable ka = providers[i].getSortKey(a);
			Comparable kb = providers[i].getSortKey(b);
			// A null key counts as smaller than any non-null key and two nulls tie, so compareTo
			// never sees null.
			if (ka == null || kb == null)
				c = ka == kb ? 0 : ka == null ? -1 : 1;
			else
				c = ka.compareTo(kb);
		}
		// Negating the result also moves null keys to the end when descending.
		return ascending ? c : -c;
	}

	/** A sorted copy of the rows. */
	public <T> List<T> sort(List<T> rows) {
		List<T> sorted = new ArrayList<>(rows);
		Collections.sort(sorted, this);
		return sorted;
	}
}
