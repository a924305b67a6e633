/*
 * Builds a DiagramWindowlet on the event thread with a stub GraphHost that records the nodes it is
 * asked to show. It feeds the windowlet the class hierarchy of p.A through a shared GraphOptions
 * and reads the drawn nodes ordered by vertical offset. The test then selects the center node on
 * the canvas and fires a selection event through the same options object. It checks that the
 * windowlet reports p.A as its selected class and that the host was asked to show p.A alone. The
 * host's list is the only path from the windowlet back to the test.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.graph.GraphOptions;
import com.miretra.widgets.graph.SelectionEvent;
import com.miretra.widgets.graph.diagram.DiagramCanvas;
import com.miretra.widgets.graph.diagram.DiagramNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The diagram view of the graph windowlets draws the graph of the selected class p.A (r.D uses
 * p.A, which uses q.C) top to bottom, and a class picked in the diagram is shown in the host.
 */
class DiagramWindowletTest {

	@Test
	void drawsTheGraphOfTheSelectedItemAndShowsThePickedClass() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		NodeKey d = graph.addNode(new Unit("r.D"));
		a.addEdgeTo(c).setWeight(2);
		d.addEdgeTo(a).setWeight(1);
		HiViewContext context = context(graph);
		HiViewObject classA = context.findObject(a, false);

		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);
		GraphOptions options = new GraphOptions();
		List<ModelNode> shown = new ArrayList<ModelNode>();
		// The stub's clear empties the list and showNode appends to it, so after the test the list
		// holds exactly the nodes shown since the last clear; getGraph returns null and
		// onGraphChanged does nothing.
		GraphHost host = new GraphHost() {
			public void onGraphChanged() {
			}

			public void clear() {
				shown.clear();
			}

			public void showNode(ModelNode node) {
				shown.add(node);
			}

			public com.miretra.foundation.diagram.GraphSource getGraph() {
				return null;
			}
		};
		List<String> rows = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window(pack), false, null);
			// The windowlet is given the same options object that the test later uses both to
			// display the graph and to fire the selection.
			DiagramWindowlet view = new DiagramWindowlet(host, new RegionalController(browser), options, "Graph of p.A", null, 1,
					null, null, true);
			// what the graph windowlet does for a selected class: show its graph
			CollabGraph hierarchy = new ClassHierarchy((edge, mode) -> true, classA, 1).getGraph();
			options.displayGraph(hierarchy, "p.A");
			DiagramCanvas canvas = (DiagramCanvas) view.getGraphComponent();
			List<DiagramNode> nodes = new ArrayList<DiagramNode>(canvas.getNodes());
			// Sorting by y offset makes the list read top to bottom, so the expected order r.D,
			// p.A, q.C puts the user above the class and the used class below it.
			nodes.sort((x, y) -> Double.compare(x.getYOffset(), y.getYOffset()));
			for (DiagramNode n : nodes)
				rows.add(n.getGraphNode().getModelNode().getQualifiedName(false));
			// p.A picked in the diagram
			canvas.getView().getSelectionModel().select(hierarchy.getCenterNode(), false);
			options.fireSelection(new SelectionEvent(canvas, canvas.getView(), false));
			assertEquals(classA, view.getSelectedClass());
		});
		assertEquals(List.of("r.D", "p.A", "q.C"), rows);
		// Exactly one entry, classA, means showNode ran once for the pick after any clear.
		assertEquals(List.of(classA), shown);
	}
}
