/*
 * Fills a ColumnTableModel with three strings under a Name column and a Length column, then checks
 * cell values, headers and sorting by the Length column in both directions.
 */
package com.miretra.widgets.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A table model over a list of objects, one column spec per column. */
class ListTableModelTest {

	/**
	 * Wraps a function as a ColumnSpec whose computeValue applies it to the row object, and sets
	 * the column's header.
	 */
	static ColumnSpec column(String header, java.util.function.Function<Object, Object> f) {
		ColumnSpec spec = new ColumnSpec() {
			@Override
			public Object computeValue(Object o) {
				return f.apply(o);
			}
		};
		spec.setHeader(header);
		return spec;
	}

	@Test
	void showsEachRowObjectThroughItsColumnsAndSortsByAColumn() {
		ColumnTableModel model = new ColumnTableModel(true);
		model.addColumn(column("Name", o -> o));
		model.addColumn(column("Length", o -> ((String) o).length()));
		model.setRows(Arrays.asList("beta", "a", "gamma"));

		assertEquals(3, model.getRowCount());
		assertEquals("Length", model.getColumnName(1));
		// Row 0 is "beta", whose length is 4.
		assertEquals(4, model.getValueAt(0, 1));

		// Ascending by Length: a (1), beta (4), gamma (5).
		model.setSorting(true, 1);
		assertEquals(Arrays.asList("a", "beta", "gamma"), model.getRows());
		// Descending by the same column, so gamma, the longest, comes first.
		model.sortBy(false, 1);
		assertEquals("gamma", model.getRowAt(0));
	}
}
