/*
 * Drives CompositionGraphWindowlet end to end: a fixture graph where p.A uses q.B twice and q.C
 * once is opened in the windowlet, and the region broadcasts navigation to the model root. The
 * test then polls the diagram canvas until both package nodes are drawn. Next it switches to the
 * matrix view, selects the cell pairing package p with package q, and checks that the dependency
 * sums both class uses. Every widget read and write goes through invokeAndWait, since the graph is
 * built by a job and only then published on the event thread.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.diagram.DiagramCell;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.graph.diagram.DiagramCanvas;
import com.miretra.widgets.graph.diagram.DiagramNode;
import com.miretra.widgets.matrix.CellPosition;
import com.miretra.widgets.matrix.GridIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The composition graph windowlet, navigated to the model's root, shows the root's packages and
 * the dependencies between them, as a diagram and as a matrix: p.A uses q.B twice and q.C once.
 */
class CompositionGraphWindowletTest {

	@Test
	void showsTheContentsOfTheItemNavigatedToAsDiagramAndMatrix() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("q.B"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		a.addEdgeTo(b).setWeight(2);
		a.addEdgeTo(c).setWeight(1);
		HiViewContext context = context(graph);

		// The pack is the fixture's answering proxy, with only getIconFactory mapped to the
		// fixture's icons.
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);
		// A one-element array lets the lambda pass the windowlet it creates back out of the
		// event-thread block.
		CompositionGraphWindowlet[] windowlet = new CompositionGraphWindowlet[1];
		SwingUtilities.invokeAndWait(() -> {
			// The windowlet is told of the view context by hiViewOpened before the navigation to
			// context.root is broadcast, all inside one event-thread task.
			RegionalController region = new RegionalController(new BrowserController(app, window(pack), false, null));
			windowlet[0] = new CompositionGraphWindowlet(region, null);
			windowlet[0].hiViewOpened(context);
			region.broadcastNavigation(new BrowserEvent(this, context.root));
		});
		// The graph is built by a job, then shown on the Swing thread.
		DiagramCanvas canvas = (DiagramCanvas) ((DiagramWindowlet) windowlet[0].getDiagram()).getGraphComponent();
		List<String> drawn = new ArrayList<String>();
		// Polls up to 100 times at 50 ms, about five seconds, and re-reads the canvas on the event
		// thread each time; the list is cleared first so a partial read leaves no stale names, and
		// on timeout the assertion below fails with whatever was drawn.
		for (int wait = 0; wait < 100 && drawn.size() < 2; wait++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				drawn.clear();
				for (DiagramNode n : canvas.getNodes())
					drawn.add(n.getGraphNode().getModelNode().getName());
			});
		}
		// The order of the canvas nodes is not fixed, so the names are sorted before the
		// comparison.
		drawn.sort(null);
		assertEquals(List.of("p", "q"), drawn);

		MatrixWindowlet matrix = (MatrixWindowlet) windowlet[0].getMatrix();
		String[] rows = new String[2];
		Object[] cell = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			windowlet[0].onSelect(matrix); // the "Show matrix" button
			GridIndex index = matrix.scrollPanel.matrix.getModel();
			rows[0] = ((HiViewObject) index.columns[0].data).getName();
			rows[1] = ((HiViewObject) index.columns[1].data).getName();
			// Column order is not assumed: p is the index holding "p" and q is 1 - p, which only
			// holds with exactly two columns; for columns [q, p], p is 1 and the position is (1,
			// 0).
			int p = "p".equals(rows[0]) ? 0 : 1;
			matrix.scrollPanel.matrix.setSelectedCell(new CellPosition(p, 1 - p));
			cell[0] = matrix.getSelection().getItems().get(0);
		});
		assertEquals(List.of("p", "q"), List.of(rows).stream().sorted().toList());
		// The label 3 is the package-level sum of p.A to q.B (weight 2) and p.A to q.C (weight 1).
		assertEquals(3, ((DiagramCell) cell[0]).getLabel());
	}
}
