/*
 * Builds a view with folders a and b, hides b, and hands the view's keys to a session that a
 * browser pane wraps. It then runs the unhide action, the undo action and the redo action against
 * the same host view and diagram. The session is the shared state: it answers whether anything is
 * still hidden, and its edit set holds the recorded operation that undo and redo work from.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.session.RestructuringSession;
import com.miretra.seaview.browser.BrowserPane;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import org.junit.jupiter.api.Test;

/**
 * The codemap's unhide action on a small codemap: it shows the hidden item again and records the
 * change in the current action list; the undo action hides it again and the redo action shows it.
 */
class UnhideActionTest {

	@Test
	void unhideIsRecordedAndCanBeUndone() throws Exception {
		HiViewContext view = new HiViewContext(null, (ViewFactory) null, new ViewRoot("Codemap", '.', null));
		view.root.addFolder("a");
		HiViewObject b = view.root.addFolder("b");
		// b is the only hidden item, so hasHiddenItems is true before the unhide and false after
		// it.
		b.setHidden(true);

		RestructuringSession session = new RestructuringSession();
		session.getActionLists().create("list");
		session.setModel(view.getKeys());
		BrowserPane pane = new BrowserPane(session, null, null);
		assertTrue(session.hasHiddenItems());

		BrowserView host = new BrowserView(pane);
		Model diagram = new Model(new LayeringSystem('.', false));
		UnhideAction action = new UnhideAction(host, b, diagram);
		action.applyChanges();

		assertFalse(b.isHidden());
		assertFalse(session.hasHiddenItems());
		// Exactly one operation is recorded, which is the single unhide of b.
		assertEquals(1, session.getEditSet().getAllOps().size());
		// The action lists b among its attachments, the item it changed.
		assertTrue(action.getAttachments().contains(b));

		// Undo and redo are new action objects on the same host and diagram, so they act on what
		// the session recorded and not on the unhide action itself; undo must come first for redo
		// to have something to replay.
		new UndoAction(host, diagram).applyChanges();
		assertTrue(b.isHidden());
		new RedoAction(host, diagram).applyChanges();
		assertFalse(b.isHidden());
	}
}
