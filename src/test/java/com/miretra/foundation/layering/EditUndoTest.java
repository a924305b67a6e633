/*
 * Drives edits through a LayeringSystem or a diagram's command objects and checks both the result
 * and its reversal. RenameOp and DeleteOp go through applyEdit and are reverted by FlushOp;
 * RenameOp is then restored by RedoOp. WrapCellsOp is executed directly, and MoveCellOp is undone
 * by an UndoOp. The cell helper reads the i-th cell of getCells(true), so indices follow row
 * order.
 */
package com.miretra.foundation.layering;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.miretra.foundation.layering.ops.DeleteOp;
import com.miretra.foundation.layering.ops.FlushOp;
import com.miretra.foundation.layering.ops.RedoOp;
import com.miretra.foundation.layering.ops.RenameOp;
import com.miretra.foundation.layering.ops.UndoOp;
import com.miretra.foundation.layering.ops.WrapCellsOp;
import com.miretra.foundation.layering.runtime.MoveCellOp;

/** Edits applied through the system are recorded per diagram and undone by a FlushOp. */
class EditUndoTest {

	static Cell cell(Model m, int i) {
		return (Cell) m.getCells(true).get(i);
	}

	@Test
	void renameIsUndoneAndRedone() {
		LayeringSystem sys = new LayeringSystem('.', false);
		Model m = sys.addModel();
		m.addCell().setName("ui");
		assertFalse(m.canUndo());
		sys.applyEdit(new RenameOp(cell(m, 0), "web"));
		assertEquals("web", cell(m, 0).getName());
		assertTrue(sys.isModified());
		// FlushOp reverts the recorded rename and leaves nothing to undo, yet RedoOp can still
		// reapply it.
		sys.applyEdit(new FlushOp(m));
		assertEquals("ui", cell(m, 0).getName());
		assertFalse(m.canUndo());
		sys.applyEdit(new RedoOp(m));
		assertEquals("web", cell(m, 0).getName());
	}

	@Test
	void deleteDropsTheEmptyRowAndTheOverridesToTheCell() {
		LayeringSystem sys = new LayeringSystem('.', false);
		Model m = sys.addModel();
		// Each addCell on the model opens its own row, as the row counts below show.
		Cell top = m.addCell();
		Cell bottom = m.addCell();
		bottom.addOverride(top);
		// Deleting top removes its now-empty row and the override pointing at it; the flush
		// restores both, and the override again targets the first cell.
		sys.applyEdit(new DeleteOp(Collections.singletonList(top)));
		assertEquals(1, m.getRowCount());
		assertEquals(0, bottom.getOverrideCount());
		sys.applyEdit(new FlushOp(m));
		assertEquals(2, m.getRowCount());
		assertEquals(1, cell(m, 1).getOverrideCount());
		assertSame(cell(m, 0), cell(m, 1).getOverride(0).getTarget());
	}

	@Test
	void wrapMovesCellsIntoANewCompoundCell() {
		LayeringSystem sys = new LayeringSystem('.', false);
		Model m = sys.addModel();
		Cell a = m.addCell();
		Cell b = m.addCell();
		// The two cells become a single top-level cell whose child grid keeps their two rows, so a
		// stays above b.
		WrapCellsOp wrap = new WrapCellsOp(new Object[] { a, b });
		assertNull(wrap.execute());
		assertEquals(1, m.getCells(false).size());
		Cell wrapper = wrap.getWrapper();
		assertSame(wrapper, a.getParentCell());
		assertEquals(2, wrapper.getChildGrid().getLayerCount());
		assertTrue(wrapper.isLayeredAbove(b, false) && a.isLayeredAbove(b, false));
		// An empty selection fails validation.
		assertNotNull(new WrapCellsOp(new Object[0]).validate());
	}

	@Test
	void droppedCellMovesIntoTheTargetAndTheCommandIsUndone() {
		LayeringSystem sys = new LayeringSystem('.', false);
		Model m = sys.addModel();
		Cell a = m.addCell();
		a.setName("a");
		Cell b = m.addCell();
		b.setName("b");
		MoveCellOp move = new MoveCellOp(b, a, null);
		// The move returns null on success, and getTarget then reports the moved cell b, which is
		// now a child of a, leaving one row.
		assertNull(m.getCommandProcessor().execute(move));
		assertSame(b, move.getTarget());
		assertSame(a, b.getParentCell());
		assertEquals(1, m.getRowCount());
		// Moving a cell into itself is refused with an error.
		assertNotNull(m.getCommands().execute(new MoveCellOp(a, a, null)));
		// Undo puts b back as a top-level cell in its own second row.
		assertNull(m.getCommands().execute(new UndoOp(m)));
		assertEquals(2, m.getRowCount());
		assertEquals("b", cell(m, 1).getName());
		assertNull(cell(m, 1).getParentCell());
	}
}
