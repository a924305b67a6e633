/*
 * Checks the editor's ordering between move and hide actions. A move applied before a hide cannot
 * be undone until the hide is. Once undoLast takes back the hide, the move undoes and the history
 * is empty.
 */
package com.miretra.foundation.restructuring.editing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.actions.ActionFactory;
import com.miretra.foundation.restructuring.actions.RestructuringAction;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The levelized view's editor: moves and hides apply and undo latest first, each kind not past
 * a later one of the other.
 */
class RestructuringEditorTest {

	@Test
	void aMoveIsUndoneOnlyAfterTheHideMadeAfterIt() {
		HiViewContext view = new HiViewContext(null, (ViewFactory) null, new ViewRoot("Codemap", '.', null));
		HiViewObject a = view.root.addFolder("a");
		HiViewObject x = a.addFolder("x");
		HiViewObject y = a.addFolder("y");
		RestructuringEditor editor = new RestructuringEditor();

		// apply returns null when it succeeds; here x leaves a for the move's target.
		RestructuringAction move = ActionFactory.createMove(Arrays.asList(x), a, "core");
		assertNull(editor.apply(move));
		assertSame(move.getTarget(), x.getParent());
		assertNull(editor.apply(ActionFactory.createHide(y, false)));
		assertTrue(editor.getFilter().isFiltering());

		// undo returns a non-null result while the later hide stands, and x stays at the target.
		assertNotNull(editor.undo());
		assertSame(move.getTarget(), x.getParent());
		// undoLast takes back the hide, so y is shown again; the plain undo after it then reaches
		// the move and puts x back under a.
		assertNull(editor.undoLast());
		assertFalse(y.isHidden());
		assertNull(editor.undo());
		assertSame(a, x.getParent());
		assertFalse(editor.getSession().getHistory().canUndo());
	}
}
