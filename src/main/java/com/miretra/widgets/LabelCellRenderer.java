/*
 * Exactly one of renderer and decorator is set, depending on the constructor used.
 * getTableCellRendererComponent lets the superclass set colours and border, then configureLabel
 * fills the label. configureLabel and toText each use whichever delegate is set. The one renderer
 * object is returned as the component for every cell.
 */
package com.miretra.widgets;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that hands each cell's label to a {@link LabelRenderer} or a
 * {@link CellLabelDecorator}. The text comes from it too, for tooltips and copying.
 */
public class LabelCellRenderer extends DefaultTableCellRenderer implements LabelledCellRenderer {

	private final LabelRenderer renderer;

	private final CellLabelDecorator decorator;

	public LabelCellRenderer(LabelRenderer renderer) {
		this.renderer = renderer;
		this.decorator = null;
	}

	public LabelCellRenderer(CellLabelDecorator decorator) {
		this.renderer = null;
		this.decorator = decorator;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Passes null as the value so the superclass leaves the text empty; only configureLabel
		// shows the value.
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		// Clears any icon a delegate set for the previous cell, since the same label is reused for
		// every cell.
		setIcon(null);
		configureLabel(this, value, isSelected);
		return this;
	}

	public void configureLabel(javax.swing.JLabel label, Object value, boolean isSelected) {
		if (renderer != null) {
			renderer.render(label, value, isSelected);
		} else {
			// The text is set before decorate, so a decorator can still replace it.
			label.setText(decorator.textOf(value));
			decorator.decorate(label, value, isSelected);
		}
	}

	public String toText(Object value) {
		return renderer != null ? renderer.getText(value) : decorator.textOf(value);
	}

}
