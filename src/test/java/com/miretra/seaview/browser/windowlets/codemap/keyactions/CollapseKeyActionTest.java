/*
 * Builds a diagram with an outer container cell holding an inner one, both expanded, and drives
 * the collapse key action through a layering controller and view built on that diagram. A plain
 * press acts on the view's selection only. A ctrl press with an empty selection still collapses
 * the outer cell.
 */
package com.miretra.seaview.browser.windowlets.codemap.keyactions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.widgets.layering.DiagramUIFactory;
import com.miretra.widgets.layering.actions.LayeringController;
import com.miretra.widgets.layering.actions.LayeringView;
import com.miretra.widgets.layering.actions.LayeringWidget;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The space key collapses the selected container cell of the view; with ctrl it collapses every
 * expanded one.
 */
class CollapseKeyActionTest {

	@Test
	void collapsesTheSelectedContainer() throws Exception {
		Model diagram = new Model(new LayeringSystem('.', false));
		Cell outer = diagram.addRow().addCell();
		// Each createChildGrid().addLayer().addCell() nests one level, so the outer cell's child
		// also gets a child of its own and can itself be collapsed.
		outer.createChildGrid().addLayer().addCell().createChildGrid().addLayer().addCell();
		Cell inner = outer.getChild(0);
		outer.setExpanded(true);
		inner.setExpanded(true);
		LayeringView view = new LayeringView();
		view.setModel(diagram);
		LayeringController controller = new LayeringController(new LayeringWidget(diagram, null, null, new DiagramUIFactory() { }, false, null, null), 100);
		// The controller's layout task is interrupted at once, so its background layout does not
		// run alongside the test.
		controller.layoutTask.interrupt();

		view.setSelection(List.of(inner));
		// Modifier 0 means no ctrl, so only the selected inner cell collapses and outer stays
		// expanded.
		new CollapseKeyAction(controller, view, 0).actionPerformed(null);
		assertFalse(inner.isExpanded());
		assertTrue(outer.isExpanded());
		// The view lays itself out again on the Swing thread after the collapse.
		SwingUtilities.invokeAndWait(() -> { });

		// With the selection cleared, the ctrl press can only succeed by acting on every expanded
		// cell, not on a selection.
		view.setSelection(List.of());
		new CollapseKeyAction(controller, view, CollapseKeyAction.CTRL_MODIFIER).actionPerformed(null);
		// The collapses of all are queued on the Swing thread.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(outer.isExpanded());
	}
}
