/*
 * Opens a saved project in a browser backed by an application that has its start-up state
 * (registry, licence space, pack actions), then performs the publish action. The test waits until
 * the region holds a view, which means the project has loaded. Publishing runs through invokeLater
 * because it opens a dialog that holds the event thread. The test thread then looks for a showing
 * dialog titled "Publish" and closes it once it is found.
 */
package com.miretra.seaview.browser.actions;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.FileModelFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.util.commandLine.ArgList;
import com.miretra.widgets.actions.ActionSpec;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * Publish in the window (the "publish" action) on an open project that has no architecture
 * diagram and no repository project associated: the publish wizard asks for the target.
 */
@ExtendWith(WindowletFixture.FreshPack.class)
class PublishActionTest {

	@TempDir
	Path dir;

	@Test
	void publishingAProjectWithoutAnAssociationAsksForTheTarget() throws Exception {
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		LocalProject made = pack.getProjectLoader()
				.createProject(new ArgList(new String[] { "-classes=" + WindowletFixture.classes(dir).getPath() }));
		File file = dir.resolve("app.hsp").toFile();
		made.setFile(file);
		made.save();
		// The application object without its start-up (options, licence).
		S101Gui app = WindowletFixture.startedApplication(pack, dir.toFile());
		BrowserController[] browser = new BrowserController[1];
		RegionalController[] region = new RegionalController[1];
		SwingUtilities.invokeAndWait(() -> {
			browser[0] = new BrowserController(app, WindowletFixture.window(pack), false, null);
			region[0] = new RegionalController(browser[0]);
			browser[0].openProject((Object) new FileModelFactory(file));
		});
		boolean[] shown = new boolean[1];
		// A region that holds a view means the project has finished loading, so publish acts on an
		// open project.
		for (long end = System.currentTimeMillis() + 20_000; !shown[0] && System.currentTimeMillis() < end; Thread.sleep(100))
			SwingUtilities.invokeAndWait(() -> shown[0] = region[0].getHiView() != null);

		// perform opens the wizard, which blocks the event thread, so it is posted, and the test
		// thread goes on to search for the dialog.
		SwingUtilities.invokeLater(() -> new PublishAction(browser[0], new ActionSpec("Publish")).perform());
		JDialog wizard = null;
		for (long end = System.currentTimeMillis() + 20_000; wizard == null && System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Publish".equals(((JDialog) w).getTitle()))
					wizard = (JDialog) w;
		assertNotNull(wizard, "the publish wizard shows");
		// Disposing the wizard releases the event thread, so later tests do not start while it is
		// still open.
		SwingUtilities.invokeAndWait(wizard::dispose);
	}
}
