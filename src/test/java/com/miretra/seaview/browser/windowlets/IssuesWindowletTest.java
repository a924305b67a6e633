/*
 * Builds a one-node model with two recorded issues, connects it to a browser by setting the loader
 * fields directly with reflection, and feeds it to the issues windowlet by calling modelLoaded.
 * The windowlet's count field is read on the event thread. The test then clicks it through
 * actionPerformed and, while the issues dialog holds the event thread, looks it up by title and
 * inspects its category selector and table.
 */
package com.miretra.seaview.browser.windowlets;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.component;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.project;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.CountField;

import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The issues item of the status bar counts the issues the model's build left behind, and its
 * count opens them, grouped by category.
 */
class IssuesWindowletTest {

	@Test
	void countsTheIssuesOfTheModelAndListsThemByCategory() throws Exception {
		Graph graph = new Graph();
		graph.addNode(new Unit("p.A"));
		HiViewContext context = context(graph);
		// Two issues in one category, one with the flag true and one with it false. The expected
		// count of 2 shows that both are counted whatever the flag.
		context.settings.addIssue("Unreadable class: p/B.class", true);
		context.settings.addIssue("Unreadable class: p/C.class", false);
		// A pack that answers no method. Only the defaults of answering apply: false, 0 or null.
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of(), ClientLanguagePack.class);
		S101Gui app = application(pack);
		// The windowlet needs an action factory on the application, which the application made
		// without start-up does not have.
		app.setActionFactory(new ActionFactory(), true);
		ModelLoader project = project(pack, context, "issues");
		// the project's model as loaded, without the load's other steps (transformations)
		Field model = ModelLoader.class.getDeclaredField("currentModel");
		model.setAccessible(true);
		model.set(project, context.settings);

		IssuesWindowlet[] issues = new IssuesWindowlet[1];
		String[] count = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				BrowserController browser = new BrowserController(app, window(pack), false, null);
				// The browser gets the loader through its private field, so no project-opening job
				// runs.
				Field loader = BrowserController.class.getDeclaredField("modelLoader");
				loader.setAccessible(true);
				loader.set(browser, project);
				issues[0] = new IssuesWindowlet(browser);
				// Called by hand, as the browser would call it after a load, so the count is set
				// synchronously before it is read.
				issues[0].modelLoaded(project);
				count[0] = component(issues[0], CountField.class).getText();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The count is an HTML link, which makes it clickable in the status bar.
		assertEquals("<html><a href=\"#\">2</a>", count[0]);

		// a click on the count opens the issues (a modal dialog)
		SwingUtilities.invokeLater(() -> issues[0].actionPerformed(null));
		JDialog[] dialog = new JDialog[1];
		// Up to 100 tries, 50 ms apart, about 5 seconds in total, for a showing dialog titled
		// "Issues".
		for (int wait = 0; wait < 100 && dialog[0] == null; wait++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Issues".equals(((JDialog) w).getTitle()))
					dialog[0] = (JDialog) w;
		}
		Object[] shown = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			// Both issues share one category, and the selector's entry adds the number of issues
			// in it after the category label.
			shown[0] = component(dialog[0].getContentPane(), JComboBox.class).getSelectedItem().toString();
			shown[1] = component(dialog[0].getContentPane(), JTable.class).getRowCount();
			// Disposing the dialog on the event thread after reading it ends the modal wait that
			// actionPerformed entered.
			dialog[0].dispose();
		});
		assertEquals("Unreadable class (2)", shown[0]);
		assertEquals(2, shown[1]);
	}
}
