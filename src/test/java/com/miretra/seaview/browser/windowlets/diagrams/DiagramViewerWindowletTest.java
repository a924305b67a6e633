package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.JobRunner;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ActionProvider;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.ManagedAction;

import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * The diagram viewer, told by its region of a diagram of the loaded architecture, shows that
 * diagram: a node for each of its cells.
 */
class DiagramViewerWindowletTest {

	@Test
	void showsTheCellsOfTheDiagramNavigatedTo() throws Exception {
		LayeringSystem sys = new LayeringSystem('.', false);
		Model m = sys.addModel();
		m.setName("app");
		m.addCell().setPatternText("app.ui.*");
		m.addCell().setPatternText("app.core.*");
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		Object navigator = answering(Map.of("getAction", new ManagedAction("navigate")), WindowManager.class, ActionProvider.class);
		ClientContext window = (ClientContext) answering(Map.of("getLanguagePack", pack, "getJobRunner", new JobRunner(),
				"getNavigator", navigator, "getActions", navigator), ClientContext.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);
		Graph graph = new Graph();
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
			shown[0] = browser.getArchitecture().getDiagrams().getRuntime(0);
			region.navigateTo(new DiagramSelectionEvent(new Object(), shown[0]));
		});
		SwingUtilities.invokeAndWait(() -> { }); // the pane lays the diagram out on the event thread

		assertSame(shown[0], w[0].diagram.getDiagram());
		assertEquals(2, shown[0].getCellCount());
		for (Object cell : shown[0].getCells(true))
			assertNotNull(w[0].diagram.getCellNode((Cell) cell));
	}
}
