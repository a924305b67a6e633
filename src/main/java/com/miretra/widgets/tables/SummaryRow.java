/*
 * Holds a label as the value of a table's totals row; toString returns the label for display.
 */
package com.miretra.widgets.tables;

/**
 * The row that sums a table up (its totals); columns give it their own value instead of reading
 * it as a data row.
 */
public class SummaryRow {

	private final String label;

	public SummaryRow(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
