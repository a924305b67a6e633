/*
 * Three logging pages run through a WizardDialog that is shown non-modally and driven directly on
 * the event thread. Page a sends an event that makes the wizard jump to page c, and a non-null
 * problem on a must block goNext. The Finish button is then found by its text and clicked, and the
 * shared log must show the commits and then the finishes of the shown pages only.
 */
package com.miretra.widgets.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The wizard walks its pages in order, commits each, and finishes with every page shown. (Needs a display.) */
class WizardDialogTest {

	/**
	 * problem is what checkSettings reports; while it is non-null, the test expects the wizard to
	 * stay on the page.
	 */
	static class Page extends WizardPage {
		final String name;
		final List<String> log;
		String problem;

		Page(String name, List<String> log) {
			this.name = name;
			this.log = log;
		}

		@Override
		public String checkSettings() {
			return problem;
		}

		@Override
		public boolean commitTo(Object context) {
			log.add("commit " + name);
			return true;
		}

		@Override
		public boolean finish(Object context) {
			log.add("finish " + name);
			return true;
		}
	}

	/**
	 * Depth-first search for a button by its text, giving null when none is found. A JButton is
	 * itself a Container, but it is tested as a match before being searched.
	 */
	static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText())) {
				return (JButton) child;
			}
			if (child instanceof Container) {
				JButton b = button((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	void walksThePagesTheFirstPageChoseAndFinishes() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<String> log = new ArrayList<>();
			Page a = new Page("a", log), b = new Page("b", log), c = new Page("c", log);
			WizardDialog dialog = new WizardDialog(null, Arrays.asList(a, b, c), false);
			dialog.setModal(false); // driven from this thread instead of a user
			dialog.showWizard("ctx");
			assertSame(a, dialog.getCurrentPanel());

			// the first page skips page b
			dialog.propertyChange(new PropertyChangeEvent(a, WizardDialog.RESTORE_PANEL_POSITION, null, new int[] { 2 }));
			// A non-null problem must hold the wizard on a.
			a.problem = "missing value";
			dialog.goNext();
			assertSame(a, dialog.getCurrentPanel());
			a.problem = null;
			dialog.goNext();
			assertSame(c, dialog.getCurrentPanel());

			JButton finish = button(dialog.getContentPane(), "Finish");
			assertTrue(finish.isEnabled());
			finish.doClick();
			assertFalse(dialog.isCancelled());
			// Page b was skipped, so it must neither commit nor finish. Commits come first in page
			// order, then the finishes.
			assertEquals(List.of("commit a", "commit c", "finish a", "finish c"), log);
			dialog.dispose();
		});
	}
}
