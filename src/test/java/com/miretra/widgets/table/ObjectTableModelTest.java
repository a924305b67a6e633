/*
 * Two columns over plain string rows: Name shows the row object itself, and Install always shows
 * true and is editable. The test fills the model first with a message and then with items, and
 * checks how each is counted.
 */
package com.miretra.widgets.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Items of an object table: editable columns, and a message row that is not an item. */
class ObjectTableModelTest {

	static class Name extends ObjectColumn {
		@Override
		public Object getValue(Object row) {
			return row;
		}
	}

	static class Install extends ObjectColumn {
		@Override
		public Object getValue(Object row) {
			// The same value for every row; the row object is ignored.
			return Boolean.TRUE;
		}

		@Override
		public boolean isEditable() {
			return true;
		}
	}

	@Test
	void aMessageRowIsShownButIsNoItem() {
		ObjectTableModel model = new ObjectTableModel(false);
		model.addColumn(new Name());
		model.addColumn(new Install());

		// The message counts as a row but not as an item, so getItem(0) must give null.
		model.showMessage("Connecting...");
		assertEquals(1, model.getRowCount());
		assertEquals("Connecting...", model.getValueAt(0, 0));
		assertEquals(0, model.getItemCount());
		assertNull(model.getItem(0));

		// Setting the items replaces the message: two rows, not three.
		model.setItems(List.of("core", "ui"));
		assertEquals(2, model.getRowCount());
		assertEquals("ui", model.getItem(1));
		// Editability is expected to follow the column: Install overrides isEditable to return
		// true, while Name does not override it.
		assertTrue(model.isCellEditable(0, 1));
		assertFalse(model.isCellEditable(0, 0));
	}
}
