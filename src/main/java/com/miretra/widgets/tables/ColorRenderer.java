/*
 * Renders a Color cell as a filled label, and uses the table background for any other value.
 */
package com.miretra.widgets.tables;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a colour value as a filled cell, optionally inside a border of the table's background
 * (or selection) colour.
 */
public class ColorRenderer extends JLabel implements TableCellRenderer {

	private final boolean bordered;

	public ColorRenderer(boolean bordered) {
		this.bordered = bordered;
		// A JLabel paints its background only when opaque.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Color color = value instanceof Color ? (Color) value : table.getBackground();
		setBackground(color);
		if (bordered) {
			// 2 px above and below and 5 px at the sides, in the selection colour when selected,
			// so the colour sits as an inset swatch and selection shows as a frame.
			Border border = BorderFactory.createMatteBorder(2, 5, 2, 5,
					isSelected ? table.getSelectionBackground() : table.getBackground());
			setBorder(border);
		}
		// E.g. pure red reads "RGB 255, 0, 0"; cells that hold no colour have no tooltip.
		setToolTipText(value instanceof Color
				? "RGB " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() : null);
		return this;
	}

}
