/*
 * Builds ColumnSorter objects whose key for each row is a node name, or the row's text for any
 * other row, optionally lower-cased.
 */
package com.miretra.foundation.hiView;

import com.miretra.util.ColumnSorter;

/**
 * Makes column sorters for model nodes.
 */
public final class HiViewSorter {

	private HiViewSorter() {
	}

	/**
	 * A column sorter ordering model nodes by name (the qualified name when qualified is set),
	 * without regard to case when ignoreCase is set; other rows sort by their text.
	 */
	public static ColumnSorter create(final boolean qualified, final boolean ignoreCase) {
		return new ColumnSorter(new ColumnSorter.SortKeyProvider() {
			@Override
			public Comparable getSortKey(Object row) {
				// A row that is not a model node, null included, is keyed by String.valueOf, so
				// null rows sort under the text "null".
				String key = row instanceof HiViewObject
						? (qualified ? ((HiViewObject) row).getQualifiedName(true) : ((HiViewObject) row).getName())
						: String.valueOf(row);
				// Lower-casing makes "Beta" and "beta" the same key, so they tie.
				return ignoreCase ? key.toLowerCase() : key;
			}
		});
	}
}
