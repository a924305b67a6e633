/*
 * Drops one diagram onto another through an AddCellEdit and checks that the target gains a row
 * holding a cell named after the dragged item, with the dropped diagram's cells copied into its
 * child grid. A second drop of the same diagram, or a drop onto itself, is refused, and an UndoOp
 * removes the added row.
 */
package com.miretra.foundation.layering.runtime;

import static org.junit.jupiter.api.Assertions.*;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.ops.UndoOp;

import org.junit.jupiter.api.Test;

/**
 * A diagram dropped on another becomes a cell of it holding the dropped diagram's cells, once;
 * on a design diagram the drop is undone like any edit.
 */
class AddCellEditTest {

	@Test
	void droppedDiagramBecomesACellHoldingItsCells() {
		LayeringSystem sys = new LayeringSystem('.', false);
		Model a = sys.addModel();
		a.addCell().setName("ui");
		Model b = sys.addModel();
		b.addCell().setName("core");
		b.addCell().setName("db");
		// The dragged LayoutCell is made over the set's model, named b and initialised before the
		// edit is built.
		LayoutCell dragged = new LayoutCell(new LayeringSet(sys, false).getModel(), null);
		dragged.setName("b");
		dragged.initialise();

		AddCellEdit drop = new AddCellEdit(dragged, a, b);
		assertNull(a.getCommandStack().execute(drop));
		assertEquals(2, a.getRowCount());
		Cell added = drop.getAddedCell();
		assertEquals("b", added.getName());
		// The child grid holds b's two cells, core first.
		assertEquals("core", ((Cell) added.getChildGrid().getCells(false).get(0)).getName());
		assertEquals(2, added.getChildGrid().getCells(false).size());

		// Once b has been dropped on a, the same drop reports an error, as does dropping b on
		// itself.
		assertNotNull(new AddCellEdit(dragged, a, b).getError());
		assertNotNull(new AddCellEdit(dragged, b, b).getError());

		assertNull(a.getCommands().execute(new UndoOp(a)));
		assertEquals(1, a.getRowCount());
	}
}
