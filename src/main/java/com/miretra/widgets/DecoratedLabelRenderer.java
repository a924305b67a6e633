/*
 * Lets a LabelDecorator both style each table cell and give its text, so getText and toText return
 * the same text as decorator.textOf for copying or export.
 */
package com.miretra.widgets;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that lets a {@link LabelDecorator} set up each cell's label.
 */
public class DecoratedLabelRenderer extends DefaultTableCellRenderer implements LabelledCellRenderer {

	private final LabelDecorator decorator;

	public DecoratedLabelRenderer(LabelDecorator decorator) {
		this.decorator = decorator;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Passing null makes the default renderer set colors and border but leave the text blank,
		// for the decorator to fill.
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		// The renderer is reused across cells, so the previous cell's icon is cleared.
		setIcon(null);
		configureLabel(this, value, isSelected);
		return this;
	}

	public void configureLabel(JLabel label, Object value, boolean isSelected) {
		decorator.decorate(label, value, isSelected);
	}

	/** The text shown for the value. */
	public String getText(Object value) {
		return decorator.textOf(value);
	}

	public String toText(Object value) {
		return getText(value);
	}

}
