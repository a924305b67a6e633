package com.miretra.widgets.properties;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PropertyCellRenderer extends DefaultTableCellRenderer
{

	private Color errorColor = new Color(178, 0, 0);

	private Color disabledColor = Color.GRAY;


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		boolean b_sel = false;
		PropertyTable ptable = null;
		Property prop = null;

		// For a table that is not a PropertyTable, or a bad row, prop stays null and the plain
		// value is rendered.
		try
		{
			ptable = (PropertyTable)table;
			prop = ptable.getPropertyModel().getProperty(row);
		}
		catch (Exception e)
		{
		}

		// Show the required marker for an assigned property without a value
		if (prop != null && prop.isAssigned())
		{
			if (prop.getValue() == null && prop.isRequired())
			{
				value = prop.getRequiredText();
			}
		}

		// Handle rendering of color properties a little differently. In particular the
		// property value is drawn as a color instead of the value
		if (prop instanceof ColorProperty)
		{
			ColorProperty color = (ColorProperty)prop;

			// Opaque so the cell is filled with the property's color; no text is drawn.
			setOpaque(true);
			setBackground((Color)color.getValue());
			setText(null);
		}
		else
		{
			// This one renderer instance draws every row, so the opacity and background a color
			// row leaves behind are reset here.
			setOpaque(false);
			setBackground(Color.WHITE);

			super.getTableCellRendererComponent(table, value, b_sel, hasFocus, row, column);

			// Only change text colour if this is not a highlighted cell
			if (!b_sel)
			{
				// Missing or invalid values are drawn in dark red before any disabled check is
				// made.
				if (prop != null && !prop.hasValue())
				{
					setForeground(errorColor);
				}
				else if ((ptable != null && !ptable.isEditingEnabled()) || (prop != null && !prop.isEditable()))
				{
					// Widget disabled and/or property disabled
					setForeground(disabledColor);
				}
				else
				{
					setForeground(table.getForeground());
				}
			}
		}

		return this;
	}

}
