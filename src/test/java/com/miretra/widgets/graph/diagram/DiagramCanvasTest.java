/*
 * Builds four classes in packages p, q, r and s, turns them into a package graph through the
 * windowlet fixture, and shows that graph on a DiagramCanvas on the event thread. The canvas and
 * overview checks run inside invokeAndWait because they read Swing and Piccolo state. Only the
 * drawn nodes are carried out, through the drawn list, so their placement can be checked
 * afterwards on the test thread.
 */
package com.miretra.widgets.graph.diagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.widgets.graph.GraphOptions;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.util.PBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The diagram lays out the package graph of a small model, p uses q and r, q uses r, s uses r:
 * every package is drawn once, no two boxes overlap, and each used package sits in a row below its
 * users (p and s on top, q in the middle, r at the bottom). The overview, sized as the dashboard
 * lays it out after the graph is placed, shows the whole diagram scaled into its box.
 */
class DiagramCanvasTest {

	@Test
	void placesEachUsedItemBelowItsUsersWithoutOverlapsAndFitsTheOverview() throws Exception {
		Graph classes = new Graph();
		NodeKey a = classes.addNode(new Unit("p.A"));
		NodeKey b = classes.addNode(new Unit("q.B"));
		NodeKey c = classes.addNode(new Unit("r.C"));
		NodeKey d = classes.addNode(new Unit("s.D"));
		a.addEdgeTo(b);
		a.addEdgeTo(c);
		b.addEdgeTo(c);
		d.addEdgeTo(c);
		// The assertions below treat this graph as the package graph: its nodes are named p, q, r
		// and s, and its edges are the package dependencies that the row check walks.
		CollabGraph packages = WindowletFixture.context(classes).root.getGraph(true);

		GraphOptions options = new GraphOptions();
		List<DiagramNode> drawn = new ArrayList<DiagramNode>();
		SwingUtilities.invokeAndWait(() -> {
			// The canvas is created before displayGraph is called on the same options, and its
			// node list is read only after that call.
			DiagramCanvas canvas = new DiagramCanvas(options, 1, true);
			options.displayGraph(packages, "Packages");
			drawn.addAll(canvas.getNodes());
			assertNull(canvas.getView().getLayoutProblem());
			// The overview gets its 160 by 120 size only after the graph has been placed, and the
			// fit is checked against that size.
			canvas.getOverview().setBounds(0, 0, 160, 120);
			PCamera camera = ((PCanvas) canvas.getOverview()).getCamera();
			PBounds all = camera.getUnionOfLayerFullBounds(), view = camera.getViewBounds();
			// The expected scale is the smaller of the two ratios, so the whole diagram fits in
			// both directions. For example, a diagram 400 wide and 200 high gives min(0.4, 0.6) =
			// 0.4.
			assertEquals(Math.min(160 / all.width, 120 / all.height), camera.getViewScale(), 1e-9);
			assertEquals(all.getCenterX(), view.getCenterX(), 1e-6);
			assertEquals(all.getCenterY(), view.getCenterY(), 1e-6);
		});

		assertEquals(4, drawn.size());
		// Keyed by node text in a TreeMap, so the key list comes out sorted. With four drawn nodes
		// and four distinct keys, the next assertion also proves that no package was drawn twice.
		// The value is the top Y of the node's full bounds, used as its row.
		Map<String, Double> row = new TreeMap<String, Double>();
		for (DiagramNode n : drawn)
			row.put(n.getText(), n.getFullBoundsReference().getY());
		assertEquals(List.of("p", "q", "r", "s"), List.copyOf(row.keySet()));
		for (int i = 0; i < drawn.size(); i++)
			for (int j = i + 1; j < drawn.size(); j++)
				assertFalse(drawn.get(i).getFullBoundsReference().intersects(drawn.get(j).getFullBoundsReference()),
						drawn.get(i).getText() + " overlaps " + drawn.get(j).getText());
		// Y grows downwards, so the used package's top must be strictly larger than its user's.
		// With the edges p→q, p→r, q→r and s→r, this forces p above q above r.
		for (Edge e : packages.getEdges())
			assertTrue(row.get(e.to.getName()) > row.get(e.from.getName()), e.from.getName() + " -> " + e.to.getName());
		// The edge checks alone would accept s on any row above r; this pins it to p's row.
		assertEquals(row.get("p"), row.get("s"));
	}
}
