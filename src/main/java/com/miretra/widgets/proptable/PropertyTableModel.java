/*
 * Keeps properties in insertion order as table rows and reports added rows to a shown table. An
 * edit of the value column is first checked by the row's property and then stored in it. The cell
 * is then repainted and every listener is told. Name cells are never editable, and header rows
 * refuse edits through their own isEditable.
 */
package com.miretra.widgets.proptable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a list of properties: one row each, the name in the first column and the value in
 * the second. Values edited in the table are checked by their property, taken, and passed on to
 * the property listeners.
 */
public class PropertyTableModel extends AbstractTableModel {

	/**
	 * Row i of the table is element i of this list; rows are only ever appended.
	 */
	private final List<Property> properties = new ArrayList<Property>();

	private final List<PropertyListener> listeners = new ArrayList<PropertyListener>();

	public void addProperty(Property property) {
		properties.add(property);
		// The new property is always last, so the one inserted row is size minus one. For example,
		// adding a third property fires rows 2 to 2.
		int row = properties.size() - 1;
		fireTableRowsInserted(row, row);
	}

	public Property getProperty(int row) {
		return properties.get(row);
	}

	public void addPropertyListener(PropertyListener listener) {
		listeners.add(listener);
	}

	public void removePropertyListener(PropertyListener listener) {
		listeners.remove(listener);
	}

	@Override
	public int getRowCount() {
		return properties.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Property" : "Value";
	}

	@Override
	public Object getValueAt(int row, int column) {
		Property p = properties.get(row);
		return column == 0 ? p.getName() : p.getValue();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Column 0 is never editable, whatever the property says.
		return column == 1 && properties.get(row).isEditable();
	}

	/**
	 * Takes an edit of the value column when the property accepts it, and tells the listeners.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		// Names are never written, even if a caller passes column 0.
		if (column != 1) {
			return;
		}
		Property p = properties.get(row);
		// The true flag marks this as an edit from the table. A refusal leaves the old value and
		// tells no one.
		if (!p.validateValue(value, true)) {
			return;
		}
		p.setValue(value);
		fireTableCellUpdated(row, column);
		// Listeners are called over a copy, so one may add or remove listeners while it is being
		// told. They receive the value read back from the property, which an overriding setValue
		// may have changed.
		for (PropertyListener l : new ArrayList<PropertyListener>(listeners)) {
			l.propertyChanged(p, p.getValue());
		}
	}
}
