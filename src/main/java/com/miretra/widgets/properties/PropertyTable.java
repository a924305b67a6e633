/*
 * Shows properties with names in column 0 and values in column 1. It keeps its own reference to
 * the PropertyTableModel set on it and asks each row's Property for its editor, edit permission
 * and tooltip. Boolean properties are never cell-edited; a left double-click on their value cell
 * toggles them through the model's setValueAt, which notifies change listeners. The editingEnabled
 * flag gates both editing and toggling, and the renderer greys cells when it is off.
 */
package com.miretra.widgets.properties;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class PropertyTable extends JTable
{

	private PropertyTableModel model;

	private boolean editingEnabled = true;


	public PropertyTable()
	{
		setRowHeight(getRowHeight() + 5);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The model types the name column as String.class, so that column gets the name renderer
		// and the value column gets the property renderer.
		setDefaultRenderer(String.class, new PropertyNameRenderer());

		setDefaultRenderer(Object.class, new PropertyCellRenderer());

		addMouseListener(new ToggleClickListener());
	}


	public PropertyTableModel getPropertyModel()
	{
		return model;
	}


	public Property getProperty(int row)
	{
		return model == null ? null : model.getProperty(row);
	}


	public boolean isEditingEnabled()
	{
		return editingEnabled;
	}


	public void setEditingEnabled(boolean enable)
	{
		if (editingEnabled != enable)
		{
			editingEnabled = enable;
			// Repaints so the renderer redraws cells with the new enabled or disabled colouring.
			repaint();
		}
	}


	/**
	 * With auto edit a cell starts editing as soon as a key is typed in it, and the editor takes
	 * the keyboard focus.
	 */
	public void setAutoEdit(boolean autoEdit)
	{
		putClientProperty("JTable.autoStartsEdit", Boolean.valueOf(autoEdit));
		setSurrendersFocusOnKeystroke(autoEdit);
	}


	@Override
	public void setModel(TableModel model)
	{
		if (model instanceof PropertyTableModel)
		{
			// A model of another type is still installed, but getProperty then answers from the
			// previous property model, or null if there was none.
			this.model = (PropertyTableModel)model;
		}

		super.setModel(model);
	}


	@Override
	public boolean isCellEditable(int row, int col)
	{
		boolean editable = false;

		// Only the value column is editable, and only for assigned, editable properties. Booleans
		// are excluded because the double-click listener toggles them instead.
		if (editingEnabled && col == 1)
		{
			Property prop = getProperty(row);

			if (prop instanceof BooleanProperty)
			{
				editable = false;
			}
			else if (prop != null && prop.isAssigned() && prop.isEditable())
			{
				editable = true;
			}
		}

		return editable;
	}


	@Override
	public TableCellEditor getCellEditor(int row, int col)
	{
		Property prop = getProperty(row);

		// A missing or non-editable row returns null instead of the JTable default editor.
		return prop != null && prop.isEditable() ? prop.getTableCellEditor(this) : null;
	}


	@Override
	public String getToolTipText(MouseEvent e)
	{
		return getTooltipFor(rowAtPoint(e.getPoint()), columnAtPoint(e.getPoint()));
	}


	public String getTooltipFor(int row, int col)
	{
		Property prop = getProperty(row);

		if (prop == null)
			return null;
		else if (col == 0)
			return prop.getDescription();
		else
		{
			String txt = prop.getText();

			// Value tooltips appear only for text longer than 20 characters, e.g. a 25-character
			// path.
			return txt != null && txt.length() > 20 ? txt : null;
		}
	}

	
	
	
	private class ToggleClickListener extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent e)
		{
			if (editingEnabled && model != null && (e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e))
			{
				Point p = e.getPoint();

				// Maps the click's x position to a view column and then to its model index, so the
				// value column is found even after columns are reordered.
				int columnIndex = columnModel.getColumnIndexAtX(p.x);
				int columnModelIndex = columnModel.getColumn(columnIndex).getModelIndex();
				if (columnModelIndex == 1)
				{
					int rowIndex = rowAtPoint(p);

					Property prop = model.getProperty(rowIndex);

					if (prop.isAssigned())
					{
						if (prop instanceof BooleanProperty)
						{
							BooleanProperty bool = (BooleanProperty)prop;

							// toggle() supplies the next value. setValueAt applies it and notifies
							// listeners only when it differs from the current value.
							model.setValueAt(bool.toggle(), rowIndex, columnModelIndex);
						}
					}
				}
			}
		}
	}
}
