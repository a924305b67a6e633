/*
 * Builds a model of qualified class names through the windowlet fixture, finds each class object
 * in it and adds it to a separate CollabGraph, with weighted edges added by uses. matrix then
 * gives that graph to a fresh controller on the event thread and returns the grid model of the
 * MatrixController attached to it; order and cell read that grid back by class name. JUnit makes a
 * new instance for each test method, so the three maps and the graph start empty every time.
 */
package com.miretra.widgets.graphview.lists;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miretra.foundation.diagram.DiagramCell;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.widgets.graphview.GraphController;
import com.miretra.widgets.matrix.GridIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The matrix of a graph of classes: rows and columns in levelized order (packages first, users
 * before the used, then the classes inside each), each cell the weight of one class's dependencies
 * on another.
 */
class MatrixControllerTest {

	/** The classes of the model, by qualified name. */
	private final Map<String, HiViewObject> classes = new HashMap<String, HiViewObject>();

	/**
	 * The graph that the matrix shows: it is built from the found class objects, not from the
	 * fixture's own unit graph.
	 */
	private final CollabGraph graph = new CollabGraph();

	private final Map<String, NodeKey> nodes = new HashMap<String, NodeKey>();

	/**
	 * Calling this twice with a repeated name replaces that name's map entries and adds a second
	 * graph node.
	 */
	private void model(String... names) {
		Graph units = new Graph();
		for (String n : names)
			units.addNode(new Unit(n));
		HiViewContext context = context(units);
		for (String n : names) {
			classes.put(n, find(context.root, n));
			nodes.put(n, graph.addNode(classes.get(n)));
		}
	}

	private void uses(String from, String to, int weight) {
		// Both names must already have been passed to model; an unknown name gives null from the
		// map and the call fails.
		nodes.get(from).addEdgeTo(nodes.get(to)).setWeight(weight);
	}

	/** The matrix shown once the graph is set. */
	private GridIndex matrix() throws Exception {
		GraphController controller = GraphController.create(null);
		// The MatrixController is attached before setGraph, so the graph change reaches it.
		MatrixController matrix = new MatrixController(controller);
		SwingUtilities.invokeAndWait(() -> controller.setGraph(graph));
		return matrix.getMatrix().getModel();
	}

	private List<String> order(GridIndex index) {
		List<String> names = new ArrayList<String>();
		// The column order is taken as the matrix order. cell looks up both its row and its column
		// with the same indexOf.
		for (GridIndex.Column c : index.columns)
			names.add(((HiViewObject) c.data).getName(true));
		return names;
	}

	private DiagramCell cell(GridIndex index, String from, String to) {
		// The row is the user and the column is the used class. A null cell means there is no
		// dependency in that direction, as the last assertion of the first test expects.
		return (DiagramCell) index.getCell(index.indexOf(classes.get(from)), index.indexOf(classes.get(to)));
	}

	@Test
	void ordersTheItemsByLevelAndHoldsTheWeights() throws Exception {
		model("p.A", "p.B", "q.C", "q.D", "r.E");
		uses("p.A", "q.C", 2);
		uses("p.B", "p.A", 1);
		uses("q.C", "q.D", 1);
		uses("q.D", "r.E", 3);
		uses("p.A", "r.E", 1);

		GridIndex index = matrix();

		// Packages come first: p before q before r, since p uses q and r, and q uses r. Inside p,
		// B uses A, so B comes first; inside q, C uses D, so C comes first.
		assertEquals(List.of("p.B", "p.A", "q.C", "q.D", "r.E"), order(index));
		assertEquals(2, cell(index, "p.A", "q.C").getLabel());
		assertEquals(3, cell(index, "q.D", "r.E").getLabel());
		assertEquals(1, cell(index, "p.B", "p.A").getLabel());
		// p.A to r.E skips package q, yet it still goes with the order and is marked FORWARD.
		assertEquals(MatrixController.FORWARD, cell(index, "p.A", "r.E").getLevel());
		assertNull(cell(index, "q.C", "p.A"));
	}

	@Test
	void marksTheDependencyAgainstTheOrderAsFeedback() throws Exception {
		model("p.A", "q.B", "r.C");
		uses("p.A", "q.B", 1);
		uses("q.B", "r.C", 3);
		uses("r.C", "q.B", 1); // the lighter half of the cycle is the one broken

		GridIndex index = matrix();

		assertEquals(List.of("p.A", "q.B", "r.C"), order(index));
		// r.C to q.B has weight 1, lighter than the 3 in the other direction, so the order keeps
		// q.B before r.C and this cell goes against it. The heavier half of the same cycle is
		// marked MUTUAL, not FORWARD.
		assertEquals(MatrixController.FEEDBACK, cell(index, "r.C", "q.B").getLevel());
		assertEquals(MatrixController.MUTUAL, cell(index, "q.B", "r.C").getLevel());
		assertEquals(MatrixController.FORWARD, cell(index, "p.A", "q.B").getLevel());
	}
}
