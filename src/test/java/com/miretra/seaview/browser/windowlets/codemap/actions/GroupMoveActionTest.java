/*
 * Sets up a view with folders a, holding x, and b; a restructuring session with one action list
 * over the view's keys; a browser pane and view on it; and a one-row layering with cells bound to
 * a, x and b. A GroupMoveAction dropping a and x together onto b is refused, then x alone is moved
 * onto b, which succeeds, makes b its parent and lists b in the attachments. UndoAction on the
 * same diagram then returns x under a.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.CellBinding;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.Row;
import com.miretra.foundation.restructuring.session.RestructuringSession;
import com.miretra.seaview.browser.BrowserPane;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import org.junit.jupiter.api.Test;

/**
 * Dropping codemap cells on another cell moves their items under the target's item as one
 * recorded action, which undo takes back; a selection holding an item and its ancestor is refused.
 */
class GroupMoveActionTest {

	@Test
	void moveIsRecordedAndCanBeUndone() throws Exception {
		HiViewContext view = new HiViewContext(null, (ViewFactory) null, new ViewRoot("Codemap", '.', null));
		HiViewObject a = view.root.addFolder("a");
		HiViewObject x = a.addFolder("x");
		HiViewObject b = view.root.addFolder("b");

		RestructuringSession session = new RestructuringSession();
		session.getActionLists().create("list");
		session.setModel(view.getKeys());
		BrowserPane pane = new BrowserPane(session, null, null);
		BrowserView host = new BrowserView(pane);

		Model diagram = new Model(new LayeringSystem('.', false));
		pane.getCodemap().setLayering(diagram);
		Row row = diagram.addRow();
		Cell cellA = bind(row.addCell(), a);
		Cell cellX = bind(row.addCell(), x);
		Cell cellB = bind(row.addCell(), b);

		// The selection holds a and its own child x, so the move is refused and moveNodes returns
		// false.
		assertFalse(new GroupMoveAction(host, new Cell[] { cellA, cellX }, cellB).moveNodes(true));

		GroupMoveAction move = new GroupMoveAction(host, new Cell[] { cellX }, cellB);
		// A selection of x alone is accepted, and moveNodes returns true.
		assertTrue(move.moveNodes(false));
		assertSame(b, x.getParent());
		assertTrue(move.getAttachments().contains(b));

		// Undo on the same host and diagram reverses the recorded move, putting x back under a.
		new UndoAction(host, diagram).applyChanges();
		assertSame(a, x.getParent());
	}

	/**
	 * Binds the cell to the node under both forms of its name and returns the cell for use at its
	 * creation.
	 */
	private static Cell bind(Cell cell, HiViewObject node) {
		cell.setBinding(new CellBinding(node, node.getName(true), node.getName(false)));
		return cell;
	}
}
