package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.metrics.ThresholdMetric;
import com.miretra.foundation.reports.XsReport;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.widgets.tables.WidgetTable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The XS report windowlet lists the offenders of the report a navigation carries, with their
 * figures: with the thresholds of conf/xs.xml (tangled, Gnlc, over 0), package p, whose classes use
 * each other, and not package q, whose classes form no cycle.
 */
class OffendersWindowletTest {

	@Test
	void listsTheOffenderOfTheReport() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("p.B"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		NodeKey d = graph.addNode(new Unit("q.D"));
		a.addEdgeTo(b);
		b.addEdgeTo(a);
		c.addEdgeTo(d);
		HiViewContext context = context(graph);
		HiViewObject tangled = context.findObject(a, false).getParent();

		// the XS metric as the XS configuration windowlet applies it
		XsReport report;
		try (InputStream in = getClass().getResourceAsStream("/conf/xs.xml")) {
			report = new ThresholdMetric(new MetricList(null, null, new SAXBuilder().build(in).getRootElement()).get(0).toMetricSet(), 0.0);
		}
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		ClientContext window = window(pack);

		S101Gui app = application(pack);
		List<Object> rows = new ArrayList<Object>();
		List<String> shown = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window, false, null);
			RegionalController region = new RegionalController(browser);
			OffendersWindowlet offenders = new OffendersWindowlet(region, null);
			region.broadcastNavigation(new BrowserEvent(this, context.root, null, report));
			WidgetTable table = offenders.table.getTable();
			for (int i = 0; i < table.getRowCount(); i++)
				rows.add(table.getObjectAtRow(i));
			// the offender's row as shown: its name, Gedges, Gnlc, level and XS
			for (int col = 0; col < table.getColumnCount(); col++)
				shown.add(((JLabel) table.prepareRenderer(table.getCellRenderer(0, col), 0, col)).getText().trim());
		});
		assertEquals(List.of(tangled), rows);
		assertEquals(List.of("p", "2", "50", "folder", "50"), shown);
	}
}
