/*
 * Sets up a model with two top-level cells and passes one LayeringView as both of the first two
 * arguments of LayeringActions. Wrap must be disabled with nothing selected and enabled once both
 * cells are selected. Running wrap must leave a single top-level cell, give both cells the same
 * parent and enable undo. Undo must bring back the two cells and enable redo.
 */
package com.miretra.widgets.layering.actions;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.widgets.actions.UiContext;

/** The diagram view's actions run edits as commands on its diagram, and undo them. */
class LayeringActionsTest {

	@Test
	void wrapOfTheSelectionIsUndoneByTheUndoAction() {
		LayeringSystem sys = new LayeringSystem('.', false);
		Model m = sys.addModel();
		Cell a = m.addCell();
		Cell b = m.addCell();
		LayeringView view = new LayeringView();
		view.setModel(m);
		LayeringActions actions = new LayeringActions(view, view, new UiContext() {
		});
		assertFalse(actions.wrap.isEnabled());
		view.setSelection(Arrays.asList(a, b));
		assertTrue(actions.wrap.isEnabled());
		assertFalse(actions.undo.isEnabled());
		// The action's listener is fired directly with a null event, without any button.
		actions.wrap.getValues().actionPerformed(null);
		assertEquals(1, m.getCells(false).size());
		assertSame(a.getParentCell(), b.getParentCell());
		assertTrue(actions.undo.isEnabled());
		actions.undo.getValues().actionPerformed(null);
		assertEquals(2, m.getCells(false).size());
		assertTrue(actions.redo.isEnabled());
	}
}
