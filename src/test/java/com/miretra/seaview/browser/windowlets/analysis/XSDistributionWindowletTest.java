/*
 * Builds a graph where package p holds subpackages x and y whose classes use each other and q
 * holds a one-way pair, shows the view in a region, then creates the drill-down windowlet and
 * broadcasts two navigations: one with p as its second argument, one carrying an XS MetricScope.
 * Measuring runs in the background, so the test thread polls the table through invokeAndWait until
 * the rows read "p 50.0" and "q 0.0", or 100 tries of 50 ms have passed. A double-click on the
 * first row then drills into p, and the rows are read again in the same event-thread block.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.metrics.MetricScope;
import com.miretra.foundation.metrics.MetricsConfiguration;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.find;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.showing;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The XS drill-down, given the XS scope of conf/xs.xml, measures it over the view in the
 * background and lists the packages with their XS; a double-click on the offender p (whose
 * packages x and y use each other) lists x and y with theirs.
 */
class XSDistributionWindowletTest {

	@Test
	void drillsIntoTheXsOfAnOffender() throws Exception {
		// A in p.x and B in p.y use each other, a cycle across p's two subpackages; C uses D in q
		// one way only.
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.x.A"));
		NodeKey b = graph.addNode(new Unit("p.y.B"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		NodeKey d = graph.addNode(new Unit("q.D"));
		a.addEdgeTo(b);
		b.addEdgeTo(a);
		c.addEdgeTo(d);
		HiViewContext context = context(graph);

		// The configuration of the first XS metric in the fixture's list becomes the scope's
		// configuration.
		MetricsConfiguration xs = WindowletFixture.xsConfig().get(0).getConfiguration();
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);

		BrowserController browser = new BrowserController(app, window(pack), false, null);
		RegionalController region = new RegionalController(browser);
		// The region is given the view through the fixture before the windowlet exists.
		showing(region, context);
		XSDistributionWindowlet[] drill = new XSDistributionWindowlet[1];
		SwingUtilities.invokeAndWait(() -> {
			drill[0] = new XSDistributionWindowlet(region, null);
			region.broadcastNavigation(new BrowserEvent(this, context.root, find(context.root, "p"), null));
			// The second navigation carries only the scope, with null for its object and
			// selection.
			region.broadcastNavigation(new BrowserEvent(this, null, null, new MetricScope(null, xs)));
		});
		// The table is read through reflection on the windowlet's declared field "table".
		WidgetTable table = table(drill[0]);
		// the scope is measured in the background, then the navigation is shown again
		List<String> rows = new ArrayList<String>();
		// Stops as soon as the rows match or after 100 tries, about five seconds; every try
		// re-reads the rows on the event thread, where the table is updated.
		for (int wait = 0; wait < 100 && !rows.equals(List.of("p 50.0", "q 0.0")); wait++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> rows(table, rows));
		}
		// Asserted once more after the loop so a timeout fails showing the rows actually read.
		assertEquals(List.of("p 50.0", "q 0.0"), rows);

		SwingUtilities.invokeAndWait(() -> {
			// MOUSE_CLICKED at x 5, y 1 with a click count of 2 and button 1 is a double-click
			// inside row 0, which holds p.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 1, 2, false, MouseEvent.BUTTON1));
			rows(table, rows);
		});
		// After the drill the rows are p's two subpackages by qualified name, each with its XS
		// text.
		assertEquals(List.of("p.x 0.0", "p.y 0.0"), rows);
	}

	/** Each row as the item's name and the text of its XS. */
	private static void rows(WidgetTable table, List<String> rows) {
		// Cleared first so the list holds only the current rows, which the polling loop's equality
		// check needs.
		rows.clear();
		// Column 1 holds the XS text; each row becomes the qualified name, a space, and that text.
		for (int r = 0; r < table.getRowCount(); r++)
			rows.add(((HiViewObject) table.getObjectAtRow(r)).getQualifiedName(false) + " " + table.getCellText(r, 1));
	}

	private static WidgetTable table(XSDistributionWindowlet drill) throws Exception {
		Field f = XSDistributionWindowlet.class.getDeclaredField("table");
		f.setAccessible(true);
		return (WidgetTable) f.get(drill);
	}

}
