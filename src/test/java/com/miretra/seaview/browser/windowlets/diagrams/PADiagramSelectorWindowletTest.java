/*
 * Builds a layering model whose layers run p, r, c from the top, with a graph where r.R uses p.P
 * and c.C stands alone, and runs the architecture check on that graph. It then creates the
 * selector and properties windowlets over one regional controller and opens the view in the
 * selector, which fills the properties table. All Swing work, including the check, runs inside
 * invokeAndWait, so the table is complete before the assertions read it. The one-element array
 * carries the table out of the lambda, which can only capture effectively final locals.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.icons;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewScope;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;

import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The physical-architecture panel lists the diagrams as the architecture check counts them and shows
 * the first in its properties: in "layers" (p above r above c) r.R uses p.P twice, one violation of
 * weight 2; its cells map the three items.
 */
class PADiagramSelectorWindowletTest {

	@Test
	void listsTheCheckedDiagramsAndShowsTheFirstInTheProperties() throws Exception {
		LayeringSystem sys = new LayeringSystem('.', false);
		Model layers = sys.addModel();
		layers.setName("layers");
		// Layers are added in array order, so p is the top layer and c the bottom one; each layer
		// gets one cell whose pattern is the name plus ".*", such as "r.*" for r.R.
		for (String name : new String[] { "p", "r", "c" })
			layers.addLayer().addCell().setPatternText(name + ".*");
		Graph graph = new Graph();
		// The weight of 2 on this single edge is the violation weight that row 5 of the table
		// reports later.
		graph.addNode(new Unit("r.R")).addEdgeTo(graph.addNode(new Unit("p.P"))).setWeight(2);
		// c.C has no edges, so it only raises the count of mapped items to 3.
		graph.addNode(new Unit("c.C"));
		HiViewContext view = context(graph);
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons()), ClientLanguagePack.class);
		S101Gui app = application(pack);
		JTable[] properties = new JTable[1];
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window(pack), false, null);
			browser.getLayeringManager().setSystem(sys);
			// The check runs on the collaboration graph built over an empty answering scope, and
			// it runs before any windowlet exists. As a result the diagrams already hold their
			// counts when the selector opens the view.
			browser.getLayeringManager().getDiagrams().check(view.buildCollabGraph((HiViewScope) answering(Map.of(), HiViewScope.class), true));
			RegionalController region = new RegionalController(browser);
			PADiagramSelectorWindowlet selector = new PADiagramSelectorWindowlet(region, null);
			PADiagramPropertiesWindowlet shown = new PADiagramPropertiesWindowlet(region, null);
			// The properties windowlet's component is a scroll pane, and its viewport view is the
			// table that the asserts read.
			properties[0] = (JTable) ((JScrollPane) shown.getComponent()).getViewport().getView();
			selector.hiViewOpened(view);
		});
		// Column 1 holds the values. Row 0 is the diagram name, row 3 the three mapped items, row
		// 4 the single violation, and row 5 its weight of 2.
		assertEquals("layers", properties[0].getValueAt(0, 1));
		assertEquals(3, properties[0].getValueAt(3, 1));
		assertEquals(1, properties[0].getValueAt(4, 1));
		assertEquals(2, properties[0].getValueAt(5, 1));
	}
}
