/*
 * Holds a Color value that the table edits with a ColorCellEditor; PropertyCellRenderer paints
 * this value as the cell background.
 */
package com.miretra.widgets.properties;

import com.miretra.widgets.tables.ColorCellEditor;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Property with a java.awt.Color value, edited in the table with a
 * color cell editor.
 */
public class ColorProperty extends Property
{

	private Color color = null;


	public ColorProperty(String name)
	{
		super(name);
	}


	@Override
	public Object getValue()
	{
		return color;
	}


	@Override
	public boolean applyValue(Object value, boolean throwExOnError)
	{
		// Non-Color, non-null values leave the color unchanged but still return true.
		if (value instanceof Color)
		{
			color = (Color)value;
		}
		else if (value == null)
		{
			color = null;
		}

		return true;
	}


	@Override
	public boolean hasValue()
	{
		return true;
	}


	@Override
	public TableCellEditor getTableCellEditor(JTable table)
	{
		return new ColorCellEditor(table);
	}
}
