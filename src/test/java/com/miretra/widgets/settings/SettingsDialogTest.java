/*
 * Builds the transformations page on the event thread, puts it in a SettingsDialog with no owner,
 * packs it, and checks that the dialog stays less than 100 pixels wider than the page's preferred
 * width before disposing it.
 */
package com.miretra.widgets.settings;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.assemblies.seaview.java.TransformationsPanel;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The transformations dialog (Project > Transformations) is about as wide as its page: the
 * page's long introduction wraps instead of stretching the dialog past the screen.
 */
class SettingsDialogTest {

	@Test
	void theIntroductionWrapsAtThePageWidth() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			TransformationsPanel page = new TransformationsPanel();
			SettingsDialog dialog = new SettingsDialog(null, page);
			dialog.pack();
			// The page's preferred width is read after pack, and the dialog may exceed it by less
			// than 100 pixels.
			assertTrue(dialog.getWidth() < page.getPreferredSize().width + 100, "dialog width " + dialog.getWidth());
			dialog.dispose();
		});
	}
}
