package com.miretra.widgets.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** The colour editor of a table cell. */
class ColorCellEditorTest {

	@Test
	void eachEditStartsFromTheColourOfItsCell() {
		ColorCellEditor editor = new ColorCellEditor(null);
		editor.getTableCellEditorComponent(null, Color.RED, false, 0, 0);
		editor.stopCellEditing();
		// editing a second cell and stopping without a pick keeps that cell's colour
		editor.getTableCellEditorComponent(null, Color.BLUE, false, 1, 0);
		assertEquals(Color.BLUE, editor.getCellEditorValue());
	}
}
