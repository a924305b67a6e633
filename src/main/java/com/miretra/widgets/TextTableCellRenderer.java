/*
 * Passes the LabelRenderer straight to LabelCellRenderer and adds nothing of its own.
 */
package com.miretra.widgets;

/**
 * {@link LabelCellRenderer} for table cells shown by their text.
 */
public class TextTableCellRenderer extends LabelCellRenderer {

	public TextTableCellRenderer(LabelRenderer renderer) {
		super(renderer);
	}
}
