/*
 * Adds no behavior; passes the LabelRenderer to LabelCellRenderer under another name.
 */
package com.miretra.widgets;

/**
 * Table cell renderer made from a {@link LabelRenderer}: each cell's label is set up by it.
 */
public class CellRendererAdapter extends LabelCellRenderer {

	public CellRendererAdapter(LabelRenderer renderer) {
		super(renderer);
	}
}
