/*
 * Builds a view with one folder "a" and a one-cell diagram whose cell is bound to that folder,
 * then runs a rename task whose prompt is overridden to answer "b". It checks the folder's name
 * after the task runs and again after the editor's undo. The task gets the cell list, the editor
 * and a transformation context over the session's histories, and the session gets an action list
 * before the task is built.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.CellBinding;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.actions.TransformationContext;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;
import com.miretra.foundation.restructuring.session.RestructuringSession;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rename task renames the item of the selected cell to the name the user gives (the prompt
 * answered here), through the restructuring editor, which can undo it.
 */
class RenameTaskTest {

	@Test
	void renamesTheItemOfTheCell() throws Exception {
		HiViewContext view = new HiViewContext(null, (ViewFactory) null, new ViewRoot("Codemap", '.', null));
		HiViewObject a = view.root.addFolder("a");
		Model diagram = new Model(new LayeringSystem('.', false));
		Cell cell = diagram.addRow().addCell();
		// The binding ties the cell to folder a, with both forms of its name, so the task reaches
		// the item to rename through the selected cell.
		cell.setBinding(new CellBinding(a, a.getName(true), a.getName(false)));
		RestructuringSession session = new RestructuringSession();
		session.getActionLists().create("list");
		RestructuringEditor editor = new RestructuringEditor();

		// Overriding promptNewName replaces the user's answer with the fixed name "b", so the task
		// runs without a dialog.
		RenameTask task = new RenameTask(null, null, List.of(cell), editor,
				new TransformationContext(session.getHistories())) {
			@Override
			public String promptNewName() {
				return "b";
			}
		};
		// A null result from execute is what the test treats as a completed rename, and the folder
		// now carries the prompted name.
		assertNull(task.execute());
		assertEquals("b", a.getName());

		// Undo goes through the same editor the task was given and restores "a", which shows the
		// rename was recorded there.
		assertNull(editor.undo());
		assertEquals("a", a.getName());
	}
}
