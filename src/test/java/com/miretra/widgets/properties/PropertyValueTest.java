/*
 * Tests how text and integer properties treat edited input through applyValue, and that the
 * property table's height follows its row count. Each case applies a string and then checks the
 * stored value or hasValue.
 */
package com.miretra.widgets.properties;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The value rules a property sheet applies when a user edits a text or number field, and the rows
 * its table shows.
 */
class PropertyValueTest {

	@Test
	void textIsTrimmedAndBlankReadsAsNoValue() {
		TextProperty p = new TextProperty("name");
		// Surrounding spaces are trimmed, so the stored value is "core".
		p.applyValue("  core  ", false);
		assertEquals("core", p.getValue());
		p.applyValue("   ", false);
		assertNull(p.getValue());
	}

	@Test
	void integerPropertyAcceptsOnlyAnIntInRange() {
		IntegerProperty p = new IntegerProperty("depth", false);
		p.applyValue("12", false);
		assertTrue(p.hasValue());
		// A decimal is not an integer, so the earlier value 12 is dropped and hasValue turns
		// false.
		p.applyValue("1.5", false);
		assertFalse(p.hasValue());
		// 99999999999 exceeds Integer.MAX_VALUE (2,147,483,647), so it is rejected as out of
		// range.
		p.applyValue("99999999999", false);
		assertFalse(p.hasValue());
	}

	@Test
	void theShownTableGrowsAndShrinksWithItsProperties() throws Exception {
		PropertyTableModel model = new PropertyTableModel();
		model.addProperty(new TextProperty("name"));
		PropertyTable table = new PropertyTable();
		table.setModel(model);
		javax.swing.JFrame frame = new javax.swing.JFrame();
		int[] heights = new int[2];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			frame.add(new javax.swing.JScrollPane(table));
			frame.pack();
			TextProperty path = new TextProperty("path");
			model.addProperty(path);
			// Validating after each change lays the table out again, so its height reflects the
			// new row count.
			frame.validate();
			heights[0] = table.getHeight();
			model.removeProperty(path);
			frame.validate();
			heights[1] = table.getHeight();
			frame.dispose();
		});
		// Two properties give two rows of the table's row height; after removal, one.
		assertEquals(2 * table.getRowHeight(), heights[0]);
		assertEquals(table.getRowHeight(), heights[1]);
	}
}
