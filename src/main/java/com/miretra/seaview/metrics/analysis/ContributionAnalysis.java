/*
 * Table model over a SliceCollection. Each cell asks the collection for the slice of its row and
 * reads one property of it, so nothing is copied. setSlices replaces the collection and fires a
 * full refresh.
 */
package com.miretra.seaview.metrics.analysis;

import java.text.NumberFormat;

import javax.swing.table.AbstractTableModel;

/**
 * The XS contributions as a table: one row per slice, with its metric and threshold, the number
 * of offenders, the XS they give and its share of the whole.
 */
public class ContributionAnalysis extends AbstractTableModel {

	private static final String[] COLUMNS = {"Metric", "Threshold", "Offenders", "XS", "Share"};

	private SliceCollection slices = null;

	/** Shows the slices of the collection; null for none. */
	public void setSlices(SliceCollection slices) {
		this.slices = slices;
		fireTableDataChanged();
	}

	public Slice getSliceAt(int row) {
		// Requires slices to be set; rows follow the collection's slice order, which is the order
		// of the thresholds.
		return slices.getSlice(row);
	}

	@Override
	public int getRowCount() {
		return slices == null ? 0 : slices.getSliceCount();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int col) {
		return COLUMNS[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		Slice s = getSliceAt(row);
		switch (col) {
		case 0:
			return s.getThreshold().getMetric().getName();
		case 1:
			// Formatted with the default locale, so the separators follow the user's settings.
			return NumberFormat.getInstance().format(s.getThreshold().getThreshold());
		case 2:
			// Kept as an Integer rather than text, so the offender count stays numeric.
			return Integer.valueOf(s.getOffenderCount());
		case 3:
			return NumberFormat.getInstance().format(s.getCumulativeXS());
		default:
			// A proportion of 0.25 shows as "25%".
			return NumberFormat.getPercentInstance().format(s.getProportion());
		}
	}
}
