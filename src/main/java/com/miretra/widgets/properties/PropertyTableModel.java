package com.miretra.widgets.properties;

import com.miretra.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * <p>Title: PropertyTableModel</p>
 * <p>Description: Simple table model mainly used by {@link PropertyTable} for table
 * property display. Has change reaction notification.</p>
 *
 */
public class PropertyTableModel extends AbstractTableModel
{
	/**
	 * Rows follow insertion order; adding the same property twice shows it in two rows.
	 */
	private final List properties = new ArrayList();

	private final List listeners = new ArrayList();


	public void addProperty(Property property)
	{
		properties.add(property);
		fireTableRowsInserted(properties.size() - 1, properties.size() - 1);
	}


	public void removeProperty(Property property)
	{
		int row = properties.indexOf(property);
		if (properties.remove(property))
			fireTableRowsDeleted(row, row);
	}


	public int size()
	{
		return properties.size();
	}


	public Property getProperty(int row)
	{
		return (Property)properties.get(row);
	}


	public int getColumnCount()
	{
		return 2;
	}


	@Override
	public Class getColumnClass(int columnIndex)
	{
		// String for the name column and Object for the value column select PropertyNameRenderer
		// and PropertyCellRenderer, the default renderers PropertyTable registers.
		return columnIndex == 0 ? String.class : Object.class;
	}


	@Override
	public String getColumnName(int columnIndex)
	{
		return columnIndex == 0 ? "Property name" : "Property value";
	}


	public int getRowCount()
	{
		return properties.size();
	}


	public Object getValueAt(int row, int col)
	{
		// Get the metadata for this row
		Property property = getProperty(row);

		// If we are looking at the first column then we are referencing the property name
		if (col == 0) return property.name;

		// If value has not been assigned to this property yet then simply return a null reference
		if (!property.isAssigned()) return null;

		return property.getValue();
	}


	@Override
	public void setValueAt(Object value, int row, int col)
	{
		// Get the metadata for this row
		Property property = getProperty(row);

		// Read before applying, so listeners receive the value from before the edit.
		Object oldValue = property.getValue();

		// Setting an equal value does nothing: nothing is applied and no event fires. The
		// comparison uses getValue, not the text or raw form.
		if (!ObjectUtil.areEqual(value, oldValue))
		{
			// An edit the property refuses fires no update and no listener call. BooleanProperty
			// refuses its current value.
			if (property.tryApply(value))
			{

				// Note the change in order to update the table and hence gui
				fireTableCellUpdated(row, col);

				// Inform our listeners
				for (int i = 0; i < listeners.size(); i++)
				{
					// Listeners are called in registration order, after the table update.
					PropertyChangeListener listener = (PropertyChangeListener)listeners.get(i);
					listener.valueChanged(property, oldValue);
				}
			}
		}
	}


	public void addChangeListener(PropertyChangeListener listener)
	{
		listeners.add(listener);
	}


	public void removeChangeListener(PropertyChangeListener listener)
	{
		listeners.remove(listener);
	}
}
