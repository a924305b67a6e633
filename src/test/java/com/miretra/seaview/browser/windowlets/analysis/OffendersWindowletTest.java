/*
 * Tests the offenders windowlet against a threshold metric built from the fixture's first XS
 * configuration entry. Each test builds a small class graph and wraps it in a hierarchy context.
 * On the Swing event thread it creates a browser controller, a regional controller over it and the
 * windowlet, then broadcasts a navigation carrying the context root and the report. Results are
 * copied out of the event-thread lambdas into lists or one-element arrays. They are read only
 * after invokeAndWait has returned, so the writes are complete.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.metrics.ThresholdMetric;
import com.miretra.foundation.reports.XsReport;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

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
		// p.A and p.B depend on each other and so form a cycle; q.C uses q.D one way only, so q
		// has no cycle.
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("p.B"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		NodeKey d = graph.addNode(new Unit("q.D"));
		a.addEdgeTo(b);
		b.addEdgeTo(a);
		c.addEdgeTo(d);
		HiViewContext context = context(graph);
		// The parent of p.A's item is the item for package p, the one row the test expects.
		HiViewObject tangled = context.findObject(a, false).getParent();

		// the XS metric as the XS configuration windowlet applies it
		XsReport report = new ThresholdMetric(WindowletFixture.xsConfig().get(0).toMetricSet(), 0.0);
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		ClientContext window = window(pack);

		S101Gui app = application(pack);
		// Filled inside the event-thread lambda and read after invokeAndWait returns.
		List<Object> rows = new ArrayList<Object>();
		List<String> shown = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window, false, null);
			RegionalController region = new RegionalController(browser);
			OffendersWindowlet offenders = new OffendersWindowlet(region, null);
			// The third argument is null; the report rides as the fourth, and this broadcast is
			// what fills the windowlet's table.
			region.broadcastNavigation(new BrowserEvent(this, context.root, null, report));
			WidgetTable table = offenders.table.getTable();
			// Collects every row object, so an extra row for q would make the equality below fail.
			for (int i = 0; i < table.getRowCount(); i++)
				rows.add(table.getObjectAtRow(i));
			// the offender's row as shown: its name, Gedges, Gnlc, level and XS
			for (int col = 0; col < table.getColumnCount(); col++)
				shown.add(((JLabel) table.prepareRenderer(table.getCellRenderer(0, col), 0, col)).getText().trim());
		});
		// Exactly one row, the package p item; q, with no cycle, must not appear.
		assertEquals(List.of(tangled), rows);
		// Each cell text is trimmed before comparing, so padding added by the renderer does not
		// matter.
		assertEquals(List.of("p", "2", "50", "folder", "50"), shown);
	}

	/** Once disposed, the windowlet no longer hears the region: a report broadcast then lists nothing in it. */
	@Test
	void aDisposedWindowletNoLongerListsTheReports() throws Exception {
		// Only the cyclic package is built, so a windowlet still listening would show one row and
		// the zero check would catch it.
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("p.B"));
		a.addEdgeTo(b);
		b.addEdgeTo(a);
		HiViewContext context = context(graph);
		XsReport report = new ThresholdMetric(WindowletFixture.xsConfig().get(0).toMetricSet(), 0.0);
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		S101Gui app = application(pack);
		// Gives the application an action factory before the controllers are built inside the
		// lambda.
		app.setActionFactory(new ActionFactory(), true);

		int[] rows = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			RegionalController region = new RegionalController(new BrowserController(app, window(pack), false, null));
			OffendersWindowlet offenders = new OffendersWindowlet(region, null);
			// Disposed before the broadcast, so the broadcast is the only chance for rows to
			// appear.
			offenders.dispose();
			region.broadcastNavigation(new BrowserEvent(this, context.root, null, report));
			rows[0] = offenders.table.getTable().getRowCount();
		});
		assertEquals(0, rows[0]);
	}

	/**
	 * A right-click on the offender's row opens its menu with the exclude entries; taken, they name
	 * the package with what it holds (p.*) in the project's metrics exclusions and excludes.
	 */
	@Test
	@ExtendWith(WindowletFixture.FreshPack.class)
	void aRightClickOnAnOffenderOffersItsExcludes() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("p.B"));
		a.addEdgeTo(b);
		b.addEdgeTo(a);
		HiViewContext context = context(graph);
		// Kept in a local because the same configuration both builds the report and is answered
		// for getMetricsConfig by the window below.
		MetricList xs = WindowletFixture.xsConfig();
		XsReport report = new ThresholdMetric(xs.get(0).toMetricSet(), 0.0);
		// Uses the real default language pack so the menu entries carry the texts the test
		// matches, such as "Exclude from metrics".
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);

		BrowserController[] browser = new BrowserController[1];
		WidgetTable[] table = new WidgetTable[1];
		// The table is placed in a visible frame so that a popup menu can be shown over it.
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			browser[0] = new BrowserController(app, window(pack, Map.of("getMetricsConfig", xs)), false, null);
			RegionalController region = new RegionalController(browser[0]);
			OffendersWindowlet offenders = new OffendersWindowlet(region, null);
			region.broadcastNavigation(new BrowserEvent(this, context.root, null, report));
			table[0] = offenders.table.getTable();
			frame.add(offenders.getComponent());
			frame.setSize(400, 300);
			frame.setVisible(true);
		});
		// A separate invokeAndWait so the frame is already shown when the press arrives. The event
		// is a button-3 press flagged as a popup trigger at x 5 and half a row height down, so it
		// lands in row 0.
		SwingUtilities.invokeAndWait(() -> table[0].dispatchEvent(new MouseEvent(table[0], MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON3_DOWN_MASK, 5, table[0].getRowHeight() / 2, 1, true, MouseEvent.BUTTON3)));
		// the menu shows after the row is selected
		List<String> items = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			// The menu is read in a later event-thread task; the first element of the selected
			// path is taken to be the popup menu.
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			for (java.awt.Component c : menu.getComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith("Exclude")) {
					items.add(((JMenuItem) c).getText());
					((JMenuItem) c).doClick();
				}
			// Disposed on the event thread after the clicks so the frame does not outlive the
			// test.
			frame.dispose();
		});
		// Both entries must be present, in this menu order.
		assertEquals(List.of("Exclude from metrics", "Exclude from project"), items);
		// The first metrics exclusion and the first project exclude must both be the package
		// pattern p.* set by the two clicks.
		assertEquals("p.*", browser[0].getModel().getSettings().getMetricsExclusions().get(0).getPattern());
		assertEquals("p.*", browser[0].getModel().getSettings().getExcludes().get(0).getPattern());
	}
}
