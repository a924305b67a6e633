/*
 * Builds a MatrixWindowlet on the event thread over a GraphController that the test also holds.
 * The test sets the controller's graph to p.A's class hierarchy and its selection to p.A, then
 * activates the windowlet and renders the matrix once. It checks the column order and that the
 * windowlet reports p.A as selected. It then checks that selecting the cell at (1, 2) yields the
 * p.A to q.C dependency with its weight of 2. Graph and selection reach the windowlet only through
 * the shared controller, and here both are set before activate.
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
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.BrowserMouseHandler;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.graphview.GraphController;
import com.miretra.widgets.matrix.CellPosition;
import com.miretra.widgets.matrix.GridIndex;

import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The matrix windowlet shows the graph of the selected class p.A (the classes it uses and that
 * use it) as a matrix, with p.A picked: r.D uses p.A, which uses q.C twice. Picking p.A's row
 * gives p.A, picking its cell in q.C's column gives that dependency.
 */
class MatrixWindowletTest {

	@Test
	void showsTheMatrixOfTheSelectedItem() throws Exception {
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
		// The controller is shared: the test writes graph and selection into it, and the windowlet
		// reads them.
		GraphController graphController = GraphController.create(null);
		MatrixWindowlet[] matrix = new MatrixWindowlet[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				BrowserController browser = new BrowserController(app, window(pack), false, null);
				// The host is an answering proxy with no mapped methods.
				GraphViewHost host = (GraphViewHost) answering(Map.of(), GraphViewHost.class);
				matrix[0] = new MatrixWindowlet(host, new RegionalController(browser), graphController,
						new NodeTextRenderer(browser), new BrowserMouseHandler(browser));
				// what the graph windowlet does for a selected class: show its graph, pick the class
				graphController.setGraph(new ClassHierarchy((edge, mode) -> true, classA, 1).getGraph());
				// classA is selected with a null first argument.
				graphController.getSelection().selectItem(null, classA);
				matrix[0].activate();
				matrix[0].scrollPanel.matrix.createImage(); // the cells drawn by the windowlet's renderer
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		GridIndex index = matrix[0].scrollPanel.matrix.getModel();
		// The column order is user, center, used: r.D, then p.A, then q.C.
		assertEquals(List.of("r.D", "p.A", "q.C"), List.of(name(index, 0), name(index, 1), name(index, 2)));
		assertEquals(List.of(classA), matrix[0].getSelection().getItems());

		// By the column order above, index 1 is p.A and index 2 is q.C, so this cell pairs p.A
		// with q.C and its label is the weight 2.
		SwingUtilities.invokeAndWait(() -> matrix[0].scrollPanel.matrix.setSelectedCell(new CellPosition(1, 2)));
		DiagramCell uses = (DiagramCell) matrix[0].getSelection().getItems().get(0);
		assertEquals(2, uses.getLabel());
	}

	/**
	 * getName(true) yields the qualified name, for example "p.A", as the assertion on the column
	 * order shows.
	 */
	private static String name(GridIndex index, int i) {
		return ((HiViewObject) index.columns[i].data).getName(true);
	}
}
