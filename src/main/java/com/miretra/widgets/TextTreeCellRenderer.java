/*
 * Passes the LabelRenderer straight to LabelTreeCellRenderer; the superclass does all the drawing.
 */
package com.miretra.widgets;

/**
 * {@link LabelTreeCellRenderer} for trees whose nodes are shown by their text.
 */
public class TextTreeCellRenderer extends LabelTreeCellRenderer {

	public TextTreeCellRenderer(LabelRenderer renderer) {
		super(renderer);
	}
}
