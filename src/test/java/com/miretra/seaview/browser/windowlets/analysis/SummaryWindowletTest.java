/*
 * Opens a project over a temporary folder of class files in a started application and waits until
 * the Overview windowlet's HTML pane reports on it. A browser controller built for a fixture
 * window is placed by reflection into the application's browserController field, so the summary
 * reads the same browser that then opens the project. The event-thread block creates the
 * windowlet, finds its editor pane in the component tree and opens the project. The test thread
 * then polls the pane's text for up to 20 seconds, because the summary can arrive after the block
 * returns.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.util.commandLine.ArgList;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Overview windowlet without the embedded browser engine (the stand-in refuses it): once a
 * project over a folder of class files opens, its plain HTML pane shows the summary of the model.
 */
@ExtendWith(WindowletFixture.FreshPack.class)
class SummaryWindowletTest {

	/**
	 * JUnit creates this folder for the test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void thePlainPaneShowsTheSummaryOfTheOpenedProject() throws Exception {
		// The fixture writes class files into dir; their path becomes the -classes= argument of
		// the project.
		String classes = WindowletFixture.classes(dir).getPath();
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		S101Gui app = WindowletFixture.startedApplication(pack, dir.toFile());
		JEditorPane[] pane = new JEditorPane[1];
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, WindowletFixture.window(pack), false, null);
			// the start-up keeps the browser of the main window, which the summary reports on
			try {
				Field main = S101Gui.class.getDeclaredField("browserController");
				main.setAccessible(true);
				main.set(app, browser);
			} catch (ReflectiveOperationException e) {
				// The lambda is a Runnable and cannot throw checked exceptions, so the reflective
				// failure is rethrown unchecked.
				throw new IllegalStateException(e);
			}
			SummaryWindowlet summary = new SummaryWindowlet(new RegionalController(browser), null);
			// The pane is found before the project opens, so the polling loop watches the very
			// pane that will be filled.
			pane[0] = find(summary.getComponent());
			browser.openProject(pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + classes })));
		});

		// Deadline of 20 000 ms from now, checked every 100 ms.
		long end = System.currentTimeMillis() + 20_000;
		while (!pane[0].getText().contains("tanglicity") && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// Past the deadline the loop stops and this assertion fails with its message.
		assertTrue(pane[0].getText().contains("tanglicity"), "the summary holds the figures of the model");
	}

	/**
	 * Depth-first search returning the first JEditorPane in component order, or null when there is
	 * none, which would make the polling loop throw.
	 */
	private static JEditorPane find(Component c) {
		if (c instanceof JEditorPane)
			return (JEditorPane) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JEditorPane found = find(child);
				if (found != null)
					return found;
			}
		return null;
	}
}
