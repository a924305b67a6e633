/*
 * Keeps its selected value inside a combo box cell editor rather than in a field. setOptions
 * builds a new combo and editor, getValue reads the editor's current value, and applyValue moves
 * the combo's selection.
 */
package com.miretra.widgets.properties;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Property with a List of objects. List options are displayed as a
 * combo box. Values are accepted from the user via GUI.
 */
public class ComboProperty extends Property
{

	private DefaultCellEditor editor = null;


	public ComboProperty(String name, List options)
	{
		super(name);

		setOptions(options);
	}


	public void setOptions(List options)
	{
		JComboBox combo = new JComboBox();

		// A null or empty list gets one placeholder item with key 0, so the combo always has an
		// index 0 for applyValue(null).
		if (options == null || options.size() == 0)
		{
			combo.addItem(new ChoiceItem(0, "None"));
		}
		else
		{
			for (int i = 0; i < options.size(); i++)
			{
				combo.addItem(options.get(i));
			}
		}

		editor = new DefaultCellEditor(combo);
	}


	@Override
	public TableCellEditor getTableCellEditor(JTable table)
	{
		return editor;
	}


	@Override
	public Object getValue()
	{
		return editor.getCellEditorValue();
	}


	@Override
	public String getText()
	{
		// Casts the value to ChoiceItem; the text is its key, e.g. key 3 gives "3".
		return getValue() == null ? null : ((ChoiceItem)getValue()).getKey() + "";
	}


	@Override
	public boolean applyValue(Object value, boolean throwExOnError)
	{
		if (value == null)
		{
			((JComboBox)editor.getComponent()).setSelectedIndex(0);
		}
		else if (value instanceof ChoiceItem)
		{
			((JComboBox)editor.getComponent()).setSelectedItem(value);
		}
		else
		{
			JComboBox combo = (JComboBox)editor.getComponent();

			// Other values match an item by key text, e.g. Integer 3 or "3" selects the item with
			// key 3. If nothing matches, the selection stays as it was.
			for (int i = 0; i < combo.getItemCount(); i++)
			{
				if (value.toString().equals(((ChoiceItem)combo.getItemAt(i)).getKey() + ""))
				{
					combo.setSelectedIndex(i);
					return true;
				}
			}

			return true;
		}

		return true;
	}
}
