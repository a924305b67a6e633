package com.miretra.widgets;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer that draws cells as labels and can give the text of a cell value, for
 * tooltips and copying.
 */
public interface LabelledCellRenderer extends TableCellRenderer {

	/** Sets text, icon and colours of the label for the value. */
	void configureLabel(JLabel label, Object value, boolean isSelected);

	/** The text shown for the value. */
	String toText(Object value);

}
