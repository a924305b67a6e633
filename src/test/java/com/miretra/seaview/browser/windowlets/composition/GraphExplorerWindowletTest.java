/*
 * Tests the graph explorer windowlet, built from an empty "windowlet" element under a regional
 * controller on the Swing event thread. After a navigation to package p, tab 0 of the explorer
 * lists items and tab 1 lists dependencies. Both are read through the rows helper, which takes the
 * ObjectTable inside each tab's scroll pane. Dependency rows are edges, turned into names by
 * looking up each end node in the context. The second test checks only that the sixth dependency
 * column starts collapsed.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Edge;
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
import com.miretra.widgets.table.ObjectTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.find;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The graph explorer lists what is within the item the region navigates to (package p: the
 * classes p.A and p.C) and the dependencies from and to it (p.A uses q.B, p.C uses p.A); q.B, not
 * within p, is not an item.
 */
class GraphExplorerWindowletTest {

	@Test
	void listsTheContentsAndDependenciesOfTheSelectedItem() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("q.B"));
		NodeKey c = graph.addNode(new Unit("p.C"));
		// p.A to q.B crosses out of p, while p.C to p.A stays inside it; both count as
		// dependencies of p.
		a.addEdgeTo(b);
		c.addEdgeTo(a);
		HiViewContext context = context(graph);

		// The language pack answers getMenuTitles with a single "Package" title.
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getMenuTitles", new String[] { "Package" }),
				ClientLanguagePack.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);

		List<String> items = new ArrayList<String>();
		List<String> dependencies = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			RegionalController region = new RegionalController(new BrowserController(app, window(pack), false, null));
			GraphExplorerWindowlet explorer = new GraphExplorerWindowlet(region, new Element("windowlet"));
			// The event carries only the target item, here the package p found by name under the
			// root.
			region.broadcastNavigation(new BrowserEvent(this, find(context.root, "p")));
			for (Object row : rows(explorer, 0))
				items.add(((HiViewObject) row).getQualifiedName(false));
			for (Object row : rows(explorer, 1)) {
				Edge edge = (Edge) row;
				// The expected strings put end 0 first, so the edge added from a to b must read
				// "p.A -> q.B".
				dependencies.add(context.findObject(edge.getEnd((byte) 0), false).getQualifiedName(false) + " -> "
						+ context.findObject(edge.getEnd((byte) 1), false).getQualifiedName(false));
			}
		});
		// Order matters: p.A must come before p.C, and q.B must be absent since it lies outside p.
		assertEquals(List.of("p.A", "p.C"), items);
		assertEquals(List.of("p.A -> q.B", "p.C -> p.A"), dependencies);
	}

	@Test
	void theNewColumnOfTheDependenciesIsHiddenWhileNothingIsCompared() throws Exception {
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getMenuTitles", new String[] { "Package" }),
				ClientLanguagePack.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);
		// Slot 0 takes the column's current width, slot 1 its maximum width.
		int[] widths = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			RegionalController region = new RegionalController(new BrowserController(app, window(pack), false, null));
			GraphExplorerWindowlet explorer = new GraphExplorerWindowlet(region, new Element("windowlet"));
			// Tab index 1 holds the dependencies table.
			JScrollPane pane = (JScrollPane) explorer.explorer.getTabbedPane().getComponentAt(1);
			// the last column, "(new)"
			TableColumn isNew = ((ObjectTable) pane.getViewport().getView()).getColumnModel().getColumn(5);
			widths[0] = isNew.getWidth();
			widths[1] = isNew.getMaxWidth();
		});
		// Both zero, so the column can neither be seen nor be dragged wider.
		assertArrayEquals(new int[] { 0, 0 }, widths);
	}

	/** The rows of the list in the tab. */
	private static List<Object> rows(GraphExplorerWindowlet explorer, int tab) {
		// Assumes each tab component is a scroll pane whose view is an ObjectTable; any other
		// layout makes these casts throw ClassCastException.
		JScrollPane pane = (JScrollPane) explorer.explorer.getTabbedPane().getComponentAt(tab);
		ObjectTable table = (ObjectTable) pane.getViewport().getView();
		List<Object> rows = new ArrayList<Object>();
		// Uses the table's row count and row objects, so it returns the rows as the table
		// currently presents them.
		for (int r = 0; r < table.getRowCount(); r++)
			rows.add(table.getRowObject(r));
		return rows;
	}
}
