/*
 * Tests a layering view's wrap, undo and redo actions and the visibility row of the diagram
 * properties model. The first test builds a model with two cells, shows it in a view, and fires
 * each action through getValues().actionPerformed(null), checking enablement before and after each
 * step. The second finds the visibility row by scanning and sets it through the table model's
 * setValueAt.
 */
package com.miretra.widgets.layering.actions;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.util.properties.Options;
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
		// The UiContext is an empty anonymous implementation; none of its methods are overridden.
		LayeringActions actions = new LayeringActions(view, view, new UiContext() {
		});
		// Wrap stays disabled until something is selected.
		assertFalse(actions.wrap.isEnabled());
		view.setSelection(Arrays.asList(a, b));
		assertTrue(actions.wrap.isEnabled());
		assertFalse(actions.undo.isEnabled());
		actions.wrap.getValues().actionPerformed(null);
		// After wrapping, getCells(false) reports a single cell, and both original cells now share
		// one parent.
		assertEquals(1, m.getCells(false).size());
		assertSame(a.getParentCell(), b.getParentCell());
		assertTrue(actions.undo.isEnabled());
		// Undo restores the two separate cells and enables redo.
		actions.undo.getValues().actionPerformed(null);
		assertEquals(2, m.getCells(false).size());
		assertTrue(actions.redo.isEnabled());
	}

	@Test
	void visibilityRowSetsTheVisibilityOfTheSelectedCell() {
		Model m = new LayeringSystem('.', false).addModel();
		Cell a = m.addCell();
		a.setName("A");
		DiagramPropertiesModel properties = new DiagramPropertiesModel(new JTable(), new Options());
		properties.setDiagram(m);
		properties.setSelection(new LayeredObject[] { a });
		// Scans row by row until the row's property is the visibility property itself, compared by
		// identity.
		int row = 0;
		while (properties.getProperty(row) != properties.visibilityProperty)
			row++;
		// Column 1 is the value column being edited.
		properties.setValueAt(Cell.VISIBILITY_PRIVATE, row, 1);
		assertEquals(Cell.VISIBILITY_PRIVATE, a.getVisibility());
		// The name must be untouched by the visibility edit.
		assertEquals("A", a.getName());
	}
}
