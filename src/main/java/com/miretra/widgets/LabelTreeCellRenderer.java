/*
 * Lets the default tree renderer set icon and selection colours, then hands the same label to the
 * LabelRenderer for each node.
 */
package com.miretra.widgets;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer whose label a {@link LabelRenderer} fills in for each node.
 */
public class LabelTreeCellRenderer extends DefaultTreeCellRenderer {

	private final LabelRenderer renderer;

	public LabelTreeCellRenderer(LabelRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		// Runs first, so the default leaf, open and closed icons and the colours are in place
		// before render changes them.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		renderer.render(this, value, selected);
		return this;
	}
}
