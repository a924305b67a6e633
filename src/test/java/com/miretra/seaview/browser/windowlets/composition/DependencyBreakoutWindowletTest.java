/*
 * Builds the three-class graph, then on the Swing thread creates a browser controller, sets its
 * private modelLoader field by reflection to a fixture project, and builds a regional controller
 * that shows the view. It adds a graph explorer and the breakout windowlet on that region.
 * Navigating to package p fills the explorer's dependency tab, and selecting that table's first
 * row sends the edge through the region to the breakout, which loads it in the background. The
 * test then reaches the breakout's private breakoutModel panel by reflection and polls its table
 * until rows appear and its tree view holds a composite relationship.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.structure.ScopeRegistry;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.common.relations.SplitViewPanel;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.util.properties.Options;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.table.ObjectTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.find;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.project;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.showing;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The dependency breakout beside the graph contents: a dependency picked in the explorer's list of
 * package p (p.A uses q.B) reaches the breakout, which loads the code-level dependencies behind it
 * in the background and lists them beside its trees.
 */
class DependencyBreakoutWindowletTest {

	@Test
	void listsTheDependenciesOfTheEdgePickedInTheExplorer() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("q.B"));
		NodeKey c = graph.addNode(new Unit("p.C"));
		a.addEdgeTo(b);
		c.addEdgeTo(a);
		HiViewContext context = context(graph);

		// The pack is a stub that answers these named methods only: icons, a scope resolver, the
		// language id "java" and the menu titles.
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons(), "getScopeResolver",
				new ScopeRegistry(), "getLanguageId", "java", "getMenuTitles", new String[] { "Package" }),
				ClientLanguagePack.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);

		GraphEdgeViewerWindowlet[] breakout = new GraphEdgeViewerWindowlet[1];
		ObjectTable[] dependencies = new ObjectTable[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				BrowserController browser = new BrowserController(app, window(pack), false, null);
				// The controller is built without opening a project, so the loader is set directly
				// to a fixture project named "breakout"; the breakout loads its code-level
				// dependencies from that project.
				Field loader = BrowserController.class.getDeclaredField("modelLoader");
				loader.setAccessible(true);
				loader.set(browser, project(pack, context, "breakout"));
				RegionalController region = new RegionalController(browser);
				showing(region, context);
				GraphExplorerWindowlet explorer = new GraphExplorerWindowlet(region, new Element("windowlet"));
				// The explorer and the breakout share one region, which carries the explorer's
				// pick to the breakout.
				breakout[0] = new GraphEdgeViewerWindowlet(region, null);
				// no settings kept: the trees and the list are shown together
				breakout[0].restore(new Options());
				// Navigating to p makes the explorer list p's dependencies; tab 1 of its tabbed
				// pane holds them as an ObjectTable inside a scroll pane.
				region.broadcastNavigation(new BrowserEvent(this, find(context.root, "p")));
				JScrollPane pane = (JScrollPane) explorer.explorer.getTabbedPane().getComponentAt(1);
				dependencies[0] = (ObjectTable) pane.getViewport().getView();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// the user picks the first dependency, p.A uses q.B
		SwingUtilities.invokeAndWait(() -> dependencies[0].getSelectionModel().setSelectionInterval(0, 0));
		// breakoutModel is private, so reflection fetches the SplitViewPanel that holds both the
		// trees and the table.
		Field model = DependencyBreakoutWindowlet.class.getDeclaredField("breakoutModel");
		model.setAccessible(true);
		SplitViewPanel view = (SplitViewPanel) model.get(breakout[0]);
		JTable table = view.getTableView().getTable();
		List<String> rows = new ArrayList<String>();
		// the list follows the trees once they have loaded the pair
		for (int wait = 0; wait < 100 && (rows.isEmpty() || view.getTreeView().getCompositeRelationship() == null); wait++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				// The rows are rebuilt from scratch each round, so a half-filled table seen
				// earlier leaves no stale entries.
				rows.clear();
				for (int r = 0; r < table.getRowCount(); r++) {
					// Each row object is an array holding the dependency's two ends, turned here
					// into "from -> to" by qualified name.
					HiViewObject[] ends = (HiViewObject[]) ((com.miretra.widgets.tables.WidgetTable) table).getObjectAtRow(r);
					rows.add(ends[0].getQualifiedName(false) + " -> " + ends[1].getQualifiedName(false));
				}
			});
		}
		// Only one code-level dependency lies behind p.A uses q.B, so exactly one row is expected.
		assertEquals(List.of("p.A -> q.B"), rows);
	}
}
