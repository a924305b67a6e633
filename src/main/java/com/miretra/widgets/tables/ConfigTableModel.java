/*
 * A ListTableModel whose editability is decided by the table showing it rather than by the model.
 */
package com.miretra.widgets.tables;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;

/**
 * {@link ListTableModel} of configuration entries, read back by row.
 */
public class ConfigTableModel extends ListTableModel {

	public ConfigTableModel(boolean sortable) {
		super(sortable);
	}

	public Object getRow(int row) {
		return getRowAt(row);
	}

	/**
	 * A cell is editable where the table showing the model gives an editor for it (a configuration
	 * table gives one only in its edit mode).
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		// A JTable registers itself as a listener of its model; the first JTable found decides,
		// and with none every cell is read-only.
		for (TableModelListener l : getTableModelListeners())
			if (l instanceof JTable)
				return ((JTable) l).getCellEditor(row, column) != null;
		return false;
	}

}
