/*
 * Renders a cell as the text of its value, placed at the left edge instead of the renderer's usual
 * leading alignment.
 */
package com.miretra.widgets.tables;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the text of any value, left aligned, whatever the column class.
 */
public class PlainCellRenderer extends DefaultTableCellRenderer {

	public PlainCellRenderer() {
		setHorizontalAlignment(SwingConstants.LEFT);
	}

}
