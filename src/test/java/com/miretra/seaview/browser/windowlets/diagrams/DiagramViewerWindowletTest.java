/*
 * Two tests of DiagramViewerWindowlet. The first builds a one-diagram LayeringSystem by hand with
 * two cell patterns, opens the viewer on a graph of two named nodes and navigates the region to
 * the first runtime diagram. It checks that the viewer holds that diagram and a node for each
 * cell. The second loads a real project file whose classpath points at fixture classes and whose
 * grid puts p.b above p.a. It waits for the selector's table to list the diagram, selects it, and
 * checks that the viewer shows diagram d with one violation. Empty invokeAndWait calls flush
 * events posted by earlier steps before any state is read.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.JobRunner;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ActionProvider;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.ManagedAction;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.classes;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The diagram viewer, told by its region of a diagram of the loaded architecture, shows that
 * diagram: a node for each of its cells; opened with a project, it counts the project's uses that
 * run against the diagram.
 */
class DiagramViewerWindowletTest {

	/**
	 * Holds the project file and the fixture classes for the second test.
	 */
	@TempDir
	Path dir;

	@Test
	void showsTheCellsOfTheDiagramNavigatedTo() throws Exception {
		LayeringSystem sys = new LayeringSystem('.', false);
		Model m = sys.addModel();
		m.setName("app");
		// The two cells are added to the model directly, without a layer.
		m.addCell().setPatternText("app.ui.*");
		m.addCell().setPatternText("app.core.*");
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		Object navigator = answering(Map.of("getAction", new ManagedAction("navigate")), WindowManager.class, ActionProvider.class);
		ClientContext window = (ClientContext) answering(Map.of("getLanguagePack", pack, "getJobRunner", new JobRunner(),
				"getNavigator", navigator, "getActions", navigator), ClientContext.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);
		Graph graph = new Graph();
		// The graph's nodes are plain strings, one matching each cell pattern.
		graph.addNode("app.ui.View");
		graph.addNode("app.core.Model");

		DiagramViewerWindowlet[] w = new DiagramViewerWindowlet[1];
		RuntimeLayering[] shown = new RuntimeLayering[1];
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window, false, null);
			browser.getLayeringManager().setSystem(sys);
			RegionalController region = new RegionalController(browser);
			w[0] = new DiagramViewerWindowlet(region, null);
			w[0].hiViewOpened(context(graph));
			// The runtime form of model 0 is read from the browser's architecture after the system
			// is installed.
			shown[0] = browser.getArchitecture().getDiagrams().getRuntime(0);
			region.navigateTo(new DiagramSelectionEvent(new Object(), shown[0]));
		});
		SwingUtilities.invokeAndWait(() -> { }); // the pane lays the diagram out on the event thread

		assertSame(shown[0], w[0].diagram.getDiagram());
		// getCellCount is 2, one per pattern, and each cell from getCells(true) must have a node
		// in the pane.
		assertEquals(2, shown[0].getCellCount());
		for (Object cell : shown[0].getCells(true))
			assertNotNull(w[0].diagram.getCellNode((Cell) cell));
	}

	@Test
	void aProjectOpenedFillsTheDiagramListAndTheViewerCountsTheUseAgainstItsDiagram() throws Exception {
		// The real default pack is used, so the one in place is saved here and restored in
		// finally.
		Object packBefore = WindowletFixture.clearPack();
		try {
			// p.a.A uses p.b.B, which the project's diagram lays over p.a: the use runs upward
			File project = dir.resolve("app.hsp").toFile();
			// The grid's first row, p.b.*, is listed above its second row, p.a.*.
			Files.writeString(project.toPath(), "<local-project><classpath><classpathentry kind=\"lib\" path=\"" + classes(dir)
					+ "\"/></classpath><grid-set><grid name=\"d\"><row><cell pattern=\"p.b.*\"/></row>"
					+ "<row><cell pattern=\"p.a.*\"/></row></grid></grid-set></local-project>");
			ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
			Object navigator = answering(Map.of("getAction", new ManagedAction("navigate")), WindowManager.class, ActionProvider.class);
			ClientContext window = (ClientContext) answering(Map.of("getLanguagePack", pack, "getJobRunner", new JobRunner(),
					"getNavigator", navigator, "getActions", navigator), ClientContext.class);
			S101Gui app = application(pack);
			app.setActionFactory(new ActionFactory(), true);

			DiagramSelectorWindowlet[] list = new DiagramSelectorWindowlet[1];
			DiagramViewerWindowlet[] viewer = new DiagramViewerWindowlet[1];
			SwingUtilities.invokeAndWait(() -> {
				BrowserController browser = new BrowserController(app, window, false, null);
				RegionalController region = new RegionalController(browser);
				// The architecture is enabled on the region before either windowlet is created.
				region.setArchitectureEnabled(true);
				list[0] = new DiagramSelectorWindowlet(region, null);
				viewer[0] = new DiagramViewerWindowlet(region, null);
				// The project is opened from the event thread, but the list is filled later, which
				// is why the test polls for rows.
				browser.openProjectFile(project);
			});
			int[] rows = new int[1];
			// Polls every 100 ms for up to 20 seconds, reading the row count on the event thread;
			// on timeout the count stays 0 and the assertion below fails with its message.
			for (long end = System.currentTimeMillis() + 20_000; rows[0] == 0 && System.currentTimeMillis() < end;) {
				Thread.sleep(100);
				SwingUtilities.invokeAndWait(() -> rows[0] = list[0].table.getRowCount());
			}
			assertEquals(1, rows[0], "the list shows the project's diagram");
			// Selecting the list's only row is what reaches the viewer, and the empty task after
			// it lets that update land before the viewer is read.
			SwingUtilities.invokeAndWait(() -> list[0].table.getSelectionModel().setSelectionInterval(0, 0));
			SwingUtilities.invokeAndWait(() -> { });

			RuntimeLayering shown = (RuntimeLayering) viewer[0].diagram.getDiagram();
			assertEquals("d", shown.getName());
			// The one unique violation is the single use of p.b.B by p.a.A.
			assertEquals(1, shown.getUniqueViolations());
		} finally {
			WindowletFixture.restorePack(packBefore);
		}
	}
}
