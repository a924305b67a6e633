/*
 * Reuses one renderer for every tree cell: the default renderer sets colors, text and icon, then
 * the label provider adjusts them.
 */
package com.miretra.widgets;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that leaves the text and icon of each cell to a label provider (the context
 * the tree's items are shown in), over the standard tree look.
 */
public class ContextTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private final LabelProvider context;

	public ContextTreeCellRenderer(LabelProvider context) {
		this.context = context;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Runs first so that the provider's settings override the defaults rather than being
		// overwritten by them.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		context.configureLabel(this, value, selected);
		return this;
	}
}
