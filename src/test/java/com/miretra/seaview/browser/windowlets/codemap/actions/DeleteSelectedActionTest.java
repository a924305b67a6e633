/*
 * codemap() builds a fresh fixture: a view with top folders a and b, a restructuring session with
 * one action list over the view's keys, a browser pane and browser view on that session, and a
 * one-row layering with a cell bound to each folder. The delete test applies DeleteSelectedAction
 * to b's cell, checks that b is hidden and a is not, then undoes through UndoAction on the same
 * diagram. The group test applies GroupAction to both cells and checks the folder that now holds a
 * and b.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Deleting selected codemap cells takes their items out of the codemap as one recorded action,
 * which undo takes back; grouping selected cells moves their items into a new folder of the default
 * group name.
 */
class DeleteSelectedActionTest {

	/**
	 * Set by codemap(), which each test calls first; JUnit builds a new instance per test, so
	 * nothing is shared between them.
	 */
	private HiViewContext view;
	private HiViewObject a;
	private HiViewObject b;
	private BrowserView host;
	private Model diagram;
	private Cell cellA;
	private Cell cellB;

	private void codemap() {
		view = new HiViewContext(null, (ViewFactory) null, new ViewRoot("Codemap", '.', null));
		a = view.root.addFolder("a");
		b = view.root.addFolder("b");
		RestructuringSession session = new RestructuringSession();
		session.getActionLists().create("list");
		session.setModel(view.getKeys());
		BrowserPane pane = new BrowserPane(session, null, null);
		host = new BrowserView(pane);
		// The layering uses '.' as its separator, the same as the view root.
		diagram = new Model(new LayeringSystem('.', false));
		pane.getCodemap().setLayering(diagram);
		Row row = diagram.addRow();
		// Cells are added in order, so cellA is first in the row and cellB second.
		cellA = bind(row.addCell(), a);
		cellB = bind(row.addCell(), b);
	}

	@Test
	void deleteIsRecordedAndCanBeUndone() throws Exception {
		codemap();
		// Only cellB is selected, so only b should be hidden.
		DeleteSelectedAction delete = new DeleteSelectedAction(host, List.of(cellB));
		delete.applyChanges();
		assertTrue(b.isHidden());
		assertFalse(a.isHidden());

		// UndoAction on the same host and diagram takes back the recorded delete and shows b
		// again.
		new UndoAction(host, diagram).applyChanges();
		assertFalse(b.isHidden());
	}

	@Test
	void groupMovesTheItemsIntoANewFolder() throws Exception {
		codemap();
		// Both cells are selected, so both a and b move into the new folder.
		new GroupAction(host, List.of(cellA, cellB)).applyChanges();
		// The new folder is reached through a's parent and is named "group".
		HiViewObject group = a.getParentNode();
		assertEquals("group", group.getName());
		assertSame(group, b.getParentNode());
		assertSame(view.root, group.getParentNode());
		// a is no longer a direct child of the root once it sits in the group.
		assertFalse(view.root.getChildren().contains(a));
	}

	/**
	 * Binds the cell to the node under both forms of its name, getName(true) and getName(false),
	 * and returns the cell so it can be bound where it is created.
	 */
	private static Cell bind(Cell cell, HiViewObject node) {
		cell.setBinding(new CellBinding(node, node.getName(true), node.getName(false)));
		return cell;
	}
}
