/*
 * Makes a three-row model whose last cell is hidden, wraps a LayeringCanvas in a LayeringPanel and
 * asks for a refresh. The node checks run through invokeAndWait so that they come after the queued
 * refresh. The visible cells must each have a node, the first row above the second, and the hidden
 * cell none. Finally, hideContent must make the content panel invisible.
 */
package com.miretra.widgets.layering.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;

import edu.umd.cs.piccolo.util.PBounds;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The layering view shows each cell of a small model as a node of its canvas, layer under layer. */
class LayeringPanelTest {

	@Test
	void canvasPlacesCellsOfTheModelLayerUnderLayer() throws Exception {
		Model model = new Model(new LayeringSystem('.'));
		Cell top = model.addRow().addCell();
		top.setName("top");
		Cell bottom = model.addRow().addCell();
		bottom.setName("bottom");
		Cell gone = model.addRow().addCell();
		gone.setHidden(true);

		LayeringCanvas canvas = new LayeringCanvas(model, new AbstractLayeringOptions() {
		});
		LayeringPanel panel = new LayeringPanel(canvas, null, null);
		panel.setSize(400, 300);
		// The check below is queued on the event thread after this refresh, so it sees the rebuilt
		// nodes.
		panel.refreshLater();
		// the refresh rebuilds the cell nodes on the event thread, where they are read
		SwingUtilities.invokeAndWait(() -> {
			PBounds a = canvas.getCellNode(top).getFullBoundsReference();
			PBounds b = canvas.getCellNode(bottom).getFullBoundsReference();
			// Y grows downwards: top's bottom edge at or above bottom's top edge means the first
			// row is drawn above the second.
			assertTrue(a.getMaxY() <= b.getMinY());
			assertNull(canvas.getCellNode(gone));
		});
		assertTrue(panel.getContentPanel().isVisible());

		panel.hideContent();
		assertFalse(panel.getContentPanel().isVisible());
	}
}
