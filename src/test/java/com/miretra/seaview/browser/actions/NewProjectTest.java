/*
 * Clicks through File > New and Project > Properties the way a user would. Menu items wrap the
 * managed actions that NewAction and PropertiesAction attach to. Each click that opens a dialog is
 * posted with invokeLater, and the test thread then searches all showing windows by title or by
 * component type, because a dialog that is up keeps the event thread busy until it closes. Clicks
 * within a dialog are performed with invokeAndWait, so the page changes are done before the next
 * check. After Finish, the test waits for the project to open and compares its settings with the
 * choices made in the wizard.
 */
package com.miretra.seaview.browser.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.assemblies.seaview.java.JavaProjectSettings;
import com.miretra.assemblies.seaview.java.MavenPomPage;
import com.miretra.assemblies.seaview.java.StaticClasspathPage;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > New and Project > Properties as the user meets them: the Java pack's new-project wizard
 * goes from its project-type page to the pages of the type chosen, the project it sets up opens,
 * and its settings show in the pack's settings dialog.
 */
@ExtendWith(WindowletFixture.FreshPack.class)
class NewProjectTest {

	@TempDir
	Path dir;

	@Test
	void aNewProjectIsSetUpThroughThePacksWizardAndItsSettingsShowInThePacksDialog() throws Exception {
		File classes = WindowletFixture.classes(dir);
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		S101Gui app = WindowletFixture.application(pack);
		BrowserController[] browser = new BrowserController[1];
		JMenuItem[] items = new JMenuItem[2];
		SwingUtilities.invokeAndWait(() -> {
			browser[0] = new BrowserController(app, WindowletFixture.window(pack), false, null);
			ManagedAction create = new ManagedAction("New...");
			ManagedAction properties = new ManagedAction("Properties...");
			new NewAction(browser[0], create);
			new PropertiesAction(browser[0], properties);
			items[0] = new JMenuItem(create);
			items[1] = new JMenuItem(properties);
		});

		// invokeLater lets the test thread go on to look for the wizard while the click and the
		// dialog it opens hold the event thread. With invokeAndWait the test would wait until the
		// dialog closed.
		SwingUtilities.invokeLater(items[0]::doClick);
		JDialog wizard = dialog("New local project");
		// the classpath page's tip wraps and its buttons stand in a column: the wizard fits the screen
		assertTrue(wizard.getWidth() < 1024, "wizard width " + wizard.getWidth());
		// Maven leads to the POM page; back on the type page, jars and class folders to theirs
		click(wizard, AbstractButton.class, b -> b.getText().contains("Maven POM"));
		click(wizard, AbstractButton.class, b -> "Next >".equals(b.getText()));
		assertInstanceOf(MavenPomPage.class, pageShown(wizard));
		click(wizard, AbstractButton.class, b -> "< Back".equals(b.getText()));
		click(wizard, AbstractButton.class, b -> b.getText().contains("Jars and Class Folders"));
		click(wizard, AbstractButton.class, b -> "Next >".equals(b.getText()));
		assertInstanceOf(StaticClasspathPage.class, pageShown(wizard));

		// The folder chooser, like the wizard, blocks the event thread while it is open, so its
		// button is clicked with invokeLater as well.
		SwingUtilities.invokeLater(() -> find(wizard, AbstractButton.class, b -> "Add Class Folder...".equals(b.getText())).doClick());
		JFileChooser chooser = null;
		// The chooser may sit in its own window, so every showing window is searched until one
		// contains a JFileChooser or 10 seconds pass.
		for (long end = System.currentTimeMillis() + 10_000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (chooser == null && w.isShowing())
					chooser = find(w, JFileChooser.class, c -> true);
		// A final copy of the loop variable, so the lambda below can capture it.
		JFileChooser picked = chooser;
		SwingUtilities.invokeAndWait(() -> {
			// approveSelection closes the chooser as if the user had pressed its approve button,
			// with the class folder selected.
			picked.setSelectedFile(classes);
			picked.approveSelection();
		});
		// Finish checks the pages of the chosen type only (not the workspace or POM pages)
		click(wizard, AbstractButton.class, b -> "Finish".equals(b.getText()));
		// The project opens asynchronously after Finish, so the test waits up to 20 seconds before
		// reading its settings.
		for (long end = System.currentTimeMillis() + 20_000; !browser[0].isProjectOpen() && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		JavaProjectSettings settings = (JavaProjectSettings) browser[0].getModelLoader().getSettings();
		// The first classpath entry must be the folder picked in the chooser. Both paths are made
		// absolute so that their forms can differ.
		assertEquals(classes.getAbsoluteFile(), new File(settings.getClasspath().getPaths()[0]).getAbsoluteFile());
		assertEquals("classpath", settings.getProjectType());

		SwingUtilities.invokeLater(items[1]::doClick);
		JDialog properties = dialog("Project Properties");
		assertTrue(properties.getWidth() < 1024, "properties width " + properties.getWidth());
		click(properties, AbstractButton.class, b -> "Cancel".equals(b.getText()));
		assertFalse(properties.isShowing());
		// Cancel must leave the loader holding the same settings object, so the properties dialog
		// did not replace them.
		assertSame(settings, browser[0].getModelLoader().getSettings());
	}

	/**
	 * Polls every 100 ms for up to 10 seconds for a showing JDialog with exactly this title, and
	 * throws AssertionError when none appears.
	 */
	private static JDialog dialog(String title) throws Exception {
		for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
		throw new AssertionError("no dialog " + title);
	}

	/**
	 * Several pages can exist in the wizard at once, so the page shown is the first one,
	 * depth-first, whose isShowing is true.
	 */
	private static SettingsPage pageShown(JDialog d) throws Exception {
		SettingsPage[] shown = new SettingsPage[1];
		SwingUtilities.invokeAndWait(() -> shown[0] = find(d, SettingsPage.class, Component::isShowing));
		return shown[0];
	}

	private static <T extends AbstractButton> void click(Container c, Class<T> type, Predicate<T> which) throws Exception {
		// When no button matches, find returns null and doClick throws on the event thread.
		// invokeAndWait hands that failure to the test as an exception.
		SwingUtilities.invokeAndWait(() -> find(c, type, which).doClick());
	}

	/**
	 * A depth-first search in component order. Each component is tested before its children, and
	 * the first match ends the search.
	 */
	private static <T> T find(Container c, Class<T> type, Predicate<T> which) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && which.test(type.cast(k)))
				return type.cast(k);
			if (k instanceof Container) {
				T found = find((Container) k, type, which);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
