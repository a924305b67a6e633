/*
 * Renders the property-name column, which the model types as String.class. Header rows get a bold
 * font and a 2-pixel indent; every other row gets the table font and a 10-pixel indent.
 */
package com.miretra.widgets.properties;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class PropertyNameRenderer extends DefaultTableCellRenderer
{
	private Font boldFont;

	private Border indentBorder = BorderFactory.createEmptyBorder(0, 2, 0, 0);

	private Border deepIndentBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		Property prop = null;
		// Any failure, such as a table that is not a PropertyTable, leaves prop null, so the row
		// is drawn as an ordinary property.
		try
		{
			prop = ((PropertyTable)table).getProperty(row);
		}
		catch (Exception e)
		{
		}

		if (prop instanceof HeaderProperty)
		{
			setBorder(indentBorder);
			setFont(getBoldFont(table));
		}
		else
		{
			setBorder(deepIndentBorder);
			setFont(table.getFont());
		}

		return this;
	}


	protected Font getBoldFont(JTable table)
	{
		// The bold font is derived from the table font on first use and then reused on later
		// calls.
		if (boldFont == null)
		{
			boldFont = table.getFont().deriveFont(Font.BOLD);
		}

		return boldFont;
	}
}
