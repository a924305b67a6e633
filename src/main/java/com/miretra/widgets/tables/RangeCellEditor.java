/*
 * Edits an integer cell with a spinner bounded by a range. The table calls
 * getTableCellEditorComponent to load the cell's value into the spinner, and getCellEditorValue to
 * read the number back when editing stops.
 */
package com.miretra.widgets.tables;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableCellEditor;

/**
 * Edits a whole number within a range, min to max, with a spinner; the edited value is an
 * Integer.
 */
public class RangeCellEditor extends AbstractCellEditor implements TableCellEditor {

	private final int min;

	private final JSpinner spinner;

	public RangeCellEditor(int min, int max) {
		this.min = min;
		// A max below min is raised to min, so the range becomes the single value min; for example
		// (5, 2) allows only 5.
		spinner = new JSpinner(new SpinnerNumberModel(min, min, Math.max(min, max), 1));
		// Enter in the number typed ends the edit, as in the table's other cells.
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().addActionListener(e -> stopCellEditing());
	}

	/** Starts from the cell's number, kept within the range; from min for any other value. */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
		// A null or non-numeric cell starts at min; a Double such as 7.9 is cut to 7 by intValue.
		int start = value instanceof Number ? ((Number) value).intValue() : min;
		int max = ((Integer) model.getMaximum()).intValue();
		// Clamping keeps the start inside the range; with 1 to 10, a cell holding 15 starts the
		// spinner at 10.
		model.setValue(Integer.valueOf(Math.max(min, Math.min(max, start))));
		return spinner;
	}

	public Object getCellEditorValue() {
		try {
			// Commits typed text first, so a number entered without pressing Enter is still
			// returned.
			spinner.commitEdit();
		} catch (java.text.ParseException e) {
			// A half-typed number is dropped; the last valid value stands.
		}
		return spinner.getValue();
	}
}
