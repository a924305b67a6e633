/*
 * Drives the browser the way the application does when it opens a local project. Each test makes a
 * LocalProject with the pack's project loader from a "-classes=" argument and creates a
 * BrowserController on the Swing thread through invokeAndWait. It then waits in 100 ms polls, for
 * at most 20 seconds, for results that are not there when the open call returns. Swing objects are
 * created and read inside invokeAndWait, and results leave the lambdas through one-element arrays,
 * because a lambda cannot assign a local variable. Each test gets its own temp directory and its
 * own application object.
 */
package com.miretra.seaview.browser;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.FileModelFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.actions.SaveAction;
import com.miretra.seaview.browser.common.tagging.TagContentsHandler;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.ExcludedItemsPanel;
import com.miretra.seaview.browser.windowlets.ExcludedItemsWindowlet;
import com.miretra.seaview.browser.windowlets.ExclusionPanel;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.CountField;
import com.miretra.widgets.actions.ManagedAction;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening a local project in the browser, as the open-project dialog does with the project file
 * picked: the project made by the application's Java pack over a folder of class files loads, and
 * each region of the browser (a window has several) shows its packages and classes, in the one
 * view built for them; the status bar counts its exclusions. A project without classes opens an
 * empty view.
 */
@ExtendWith(WindowletFixture.FreshPack.class)
class OpenProjectTest {

	/**
	 * A fresh directory for each test; it holds the class files and the app.hsp project file.
	 */
	@TempDir
	Path dir;

	@Test
	void aLocalProjectOpenedInTheBrowserShowsItsPackagesAndClasses() throws Exception {
		// three classes: p.a.A uses p.b.B; p.b.C stands alone
		File classes = WindowletFixture.classes(dir);

		// the project file, made by the application's pack
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		LocalProject made = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + classes.getPath() }));
		File file = dir.resolve("app.hsp").toFile();
		// The project is saved to app.hsp, and the open below reads it back from that file.
		made.setFile(file);
		made.save();

		ClientContext window = WindowletFixture.window(pack);
		// The application object without its start-up (options, licence): its pack only.
		S101Gui app = WindowletFixture.application(pack);

		BrowserController[] browser = new BrowserController[1];
		// Three regions on one browser, each expected to show the same view.
		RegionalController[] region = new RegionalController[3];
		SwingUtilities.invokeAndWait(() -> {
			browser[0] = new BrowserController(app, window, false, null);
			for (int i = 0; i < region.length; i++)
				region[i] = new RegionalController(browser[0]);
			// the open-project dialog hands on the local project picked: a project file entry
			browser[0].openProject((Object) new FileModelFactory(file));
		});

		// The loop ends once every region has a view or the deadline passes; on a timeout the
		// assertions below fail.
		long end = System.currentTimeMillis() + 20_000;
		HiViewContext[] view = new HiViewContext[region.length];
		while (Arrays.asList(view).contains(null) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// getHiView is read on the Swing thread.
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < region.length; i++)
					view[i] = region[i].getHiView();
			});
		}
		// If no view ever came, null is the same as null and these checks pass; assertNotNull
		// below then catches that case.
		for (HiViewContext v : view)
			assertSame(view[0], v, "each region shows the opened project's one view");
		assertNotNull(view[0]);
		// Both sides are made absolute, so the comparison does not depend on how the path was
		// written.
		assertEquals(file.getAbsoluteFile(), ((LocalProject) browser[0].getModelLoader()).getFile().getAbsoluteFile());
		// The view's settings are the very model the loader holds as current.
		assertSame(browser[0].getModelLoader().getCurrentModel(), view[0].settings);
		// Package nodes sit under the root and classes under their package, each named with its
		// full dotted name.
		assertNotNull(find(find(view[0].root, "p.a"), "p.a.A"));
		assertNotNull(find(find(view[0].root, "p.b"), "p.b.B"));
		assertNotNull(find(find(view[0].root, "p.b"), "p.b.C"));
	}

	@Test
	void theStatusBarCountsTheExclusionsOfTheProjectOpenAndClosingResetsTheCount() throws Exception {
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		LocalProject made = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + WindowletFixture.classes(dir).getPath() }));
		// The exclusion is added before saving, so it is stored in the project file that is
		// opened.
		made.getSettings().getExcludes().add(new ParsedLine(pack.getExcludesFactory(), "p.b.C"));
		File file = dir.resolve("app.hsp").toFile();
		made.setFile(file);
		made.save();

		S101Gui app = WindowletFixture.application(pack);
		BrowserController[] browser = new BrowserController[1];
		ExclusionPanel[] panels = new ExclusionPanel[2];
		SwingUtilities.invokeAndWait(() -> {
			browser[0] = new BrowserController(app, WindowletFixture.window(pack), false, null);
			panels[0] = new ExcludedItemsWindowlet(browser[0]);
			panels[1] = new ExcludedItemsPanel(browser[0]);
			browser[0].openProjectFile(file);
		});
		// panels[1] is read only once, after panels[0] has reached 1, so its 0 is read with the
		// model already loaded.
		assertEquals("1", waitForCount(panels[0], "1"));
		assertEquals("0", count(panels[1]));

		// refreshed after a change of its settings, the model is read again and counted again
		SwingUtilities.invokeAndWait(() -> {
			// A settings change is signalled first, then views are refreshed, and the count must
			// come back as 1.
			browser[0].fireEvent(BrowserController.PROJECT_MODIFIED, true);
			browser[0].refreshViews(0, true);
		});
		assertEquals("1", waitForCount(panels[0], "1"));
		assertNotNull(browser[0].getCurrentModel());

		SwingUtilities.invokeAndWait(() -> browser[0].closeProject(null));
		// After closing, both panels show "-" rather than a number.
		assertEquals("-", count(panels[0]));
		assertEquals("-", count(panels[1]));
	}

	@Test
	void aNewProjectSavedToAFileIsListedAmongTheLocalProjectsToOpen() throws Exception {
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		LocalProject made = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + WindowletFixture.classes(dir).getPath() }));
		S101Gui app = WindowletFixture.application(pack);
		BrowserController[] browser = new BrowserController[1];
		ManagedAction save = new ManagedAction("Save");
		SwingUtilities.invokeAndWait(() -> {
			browser[0] = new BrowserController(app, WindowletFixture.window(pack), false, null);
			// Wires the "Save" action to this browser; running it below saves the open project.
			new SaveAction(browser[0], save, false);
			browser[0].openProject(made);
		});
		long end = System.currentTimeMillis() + 20_000;
		// Polled off the Swing thread until the project's loader is set.
		while (browser[0].getModelLoader() == null && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// A project that has no file yet is not listed.
		assertEquals(List.of(), browser[0].getProjectStore().getLocalProjects());

		// saved to the file the save dialog names
		File file = dir.resolve("app.hsp").toFile();
		// Setting the file does what the save dialog's choice would do before the action runs.
		made.setFile(file);
		SwingUtilities.invokeAndWait(() -> save.actionPerformed(null));
		// List.equals compares FileModelFactory instances with their equals method, so a new
		// factory for the same file matches.
		assertEquals(List.of(new FileModelFactory(file)), browser[0].getProjectStore().getLocalProjects());
	}

	@Test
	void aProjectWithoutClassesOpensAnEmptyViewUnderItsOwnRoot() throws Exception {
		// a class folder that does not exist: the loader reports the entry and reads no class
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		// The "none" folder is never created.
		LocalProject empty = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + dir.resolve("none") }));
		S101Gui app = WindowletFixture.application(pack);
		RegionalController[] region = new RegionalController[1];
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, WindowletFixture.window(pack), false, null);
			region[0] = new RegionalController(browser);
			browser.openProject(empty);
		});
		HiViewContext[] view = new HiViewContext[1];
		// The update clause sleeps, so each check after the first waits 100 ms.
		for (long end = System.currentTimeMillis() + 20_000; view[0] == null && System.currentTimeMillis() < end; Thread.sleep(100))
			SwingUtilities.invokeAndWait(() -> view[0] = region[0].getHiView());
		// The root exists but has no children.
		assertEquals(0, view[0].root.getChildCount());
		// the views of the window (the XS ones among them) reach the view through its root
		assertSame(view[0], view[0].root.getContext());
	}

	@Test
	void theTagClearAndInvertActionsAreOnWhileAProjectIsOpen() throws Exception {
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		LocalProject made = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + WindowletFixture.classes(dir).getPath() }));
		S101Gui app = WindowletFixture.application(pack);
		// the tag actions of the window, as its action registry makes them
		ActionRegistry actions = new ActionRegistry() {
			{
				// The factory is set in the initializer before the createAction calls that follow.
				actionFactory = new ActionFactory();
				// Five tag actions are made; only the last three are checked.
				for (String key : new String[] { "tag-contents", "untag-contents", "tag-clear", "tag-invert-nodes", "tag-invert-edges" })
					createAction(key, key, null, null);
			}
		};
		BrowserController[] browser = new BrowserController[1];
		SwingUtilities.invokeAndWait(() -> {
			browser[0] = new BrowserController(app, WindowletFixture.window(pack), false, null);
			new TagContentsHandler(browser[0], actions);
			browser[0].openProject(made);
		});
		for (long end = System.currentTimeMillis() + 20_000; browser[0].getModelLoader() == null && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		// An empty invokeAndWait returns only after the events queued before it have run, so
		// enablement changes posted to the Swing thread are in place before the checks.
		SwingUtilities.invokeAndWait(() -> {});
		for (String key : new String[] { "tag-clear", "tag-invert-nodes", "tag-invert-edges" })
			assertTrue(actions.getAction(key).isEnabled(), key);

		SwingUtilities.invokeAndWait(() -> browser[0].closeProject(null));
		for (String key : new String[] { "tag-clear", "tag-invert-nodes", "tag-invert-edges" })
			assertFalse(actions.getAction(key).isEnabled(), key);
	}

	@Test
	void theShowAsModuleButtonsFollowTheSettingOfTheProjectOpened() throws Exception {
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		LocalProject made = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + WindowletFixture.classes(dir).getPath() }));
		made.setFile(dir.resolve("app.hsp").toFile());
		// The setting saved with the project that the buttons must follow.
		made.getSettings().setShowAsModule(true);
		S101Gui app = WindowletFixture.application(pack);
		// the two toolbar buttons, as the main window registers them
		ModuleIconMenuSync sync = new ModuleIconMenuSync(null);
		sync.addButton(new JToggleButton(), "show-as-not-module-icon");
		sync.addButton(new JToggleButton(), "show-as-module-icon");
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, WindowletFixture.window(pack), false, null);
			browser.addModuleIconSync(sync);
			browser.openProject(made);
		});
		// No selection means the project's setting has not reached the buttons yet.
		for (long end = System.currentTimeMillis() + 20_000; sync.getSelectedValue() == null && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		assertEquals("show-as-module-icon", sync.getSelectedValue());
	}

	/**
	 * Returns the last count read, so on a timeout the assertion shows the actual text.
	 */
	private static String waitForCount(ExclusionPanel panel, String expected) throws Exception {
		long end = System.currentTimeMillis() + 20_000;
		while (!expected.equals(count(panel)) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		return count(panel);
	}

	/** The count the panel shows, without its link. */
	private static String count(ExclusionPanel panel) throws Exception {
		// Stays null if the panel has no CountField; the regex strips HTML tags such as the link
		// markup.
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			for (java.awt.Component c : panel.getComponents())
				if (c instanceof CountField)
					text[0] = ((CountField) c).getText().replaceAll("<[^>]*>", "");
		});
		return text[0];
	}
}
