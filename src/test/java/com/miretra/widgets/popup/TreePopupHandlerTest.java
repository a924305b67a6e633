/*
 * On the event thread, a default JTree with row height 0 gets a PopupMenuBuilder whose only
 * handler records the PopupEvent. A right-button press at the middle of row 2, flagged as a popup
 * trigger, is dispatched straight to the tree. The test then checks the selection, the event's
 * value, and where the menu is placed.
 */
package com.miretra.widgets.popup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A right-click on a row of a tree whose rows are sized by their renderer (row height 0, as the
 * default look and feel gives every tree) selects the row and places the menu below it.
 */
class TreePopupHandlerTest {

	@Test
	void aRightClickOnARowOfARendererSizedTreeSelectsItAndPlacesTheMenuBelowIt() throws Exception {
		// A one-element array, so the lambda can store the event it receives.
		PopupEvent[] seen = new PopupEvent[1];
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = new JTree();
			tree.setRowHeight(0);
			PopupMenuBuilder builder = new PopupMenuBuilder();
			builder.addHandler((menu, event) -> seen[0] = event);
			builder.installOn(tree);
			Rectangle row = tree.getRowBounds(2);
			int y = row.y + row.height / 2;
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
					row.x + 2, y, 1, true, MouseEvent.BUTTON3));
			assertEquals(tree.getPathForRow(2), tree.getSelectionPath());
			assertEquals(tree.getPathForRow(2).getLastPathComponent(), seen[0].getValue());
			// The menu Y is relative to the click. For a row at y 36 and 18 high, the click is at
			// 45, so the menu Y must be 9 to land on the row's bottom edge at 54.
			assertEquals(row.y + row.height, y + seen[0].getMenuY());
		});
	}
}
