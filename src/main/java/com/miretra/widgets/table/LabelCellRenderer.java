/*
 * Shows the text set on the renderer in every cell whose value is not null, and an empty cell
 * otherwise.
 */
package com.miretra.widgets.table;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that shows its own fixed text (and colour) in every cell whose value is not
 * null, and leaves null cells blank; for flag columns such as "(new)".
 */
public class LabelCellRenderer extends DefaultTableCellRenderer {

	private String label;

	@Override
	public void setText(String text) {
		// Whatever text is configured becomes the label for all non-null cells.
		label = text;
		super.setText(text);
	}

	@Override
	protected void setValue(Object value) {
		// Calls super.setText so that a blank cell does not overwrite the stored label.
		super.setText(value == null ? "" : label);
	}

}
