/*
 * Builds a graph of four Unit nodes with edges q.B to p.A and q.C to q.B, and turns it into a view
 * with context(graph). It shows that view in a region, binds an ImpactThermometer to the region
 * with ReachStripBinder, and broadcasts navigation to p.A. The strip's tooltip is then read for
 * the count.
 */
package com.miretra.seaview.browser.common.reach;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.find;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.showing;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.widgets.actions.ActionFactory;

import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The impact gauge, navigated to p.A: q.B uses p.A and q.C uses q.B, so both depend on p.A, one
 * directly and one not; r.D stands alone. Two of the four items are impacted.
 */
class ReachStripBinderTest {

	@Test
	void countsTheItemsThatDependOnTheItemDirectlyOrNot() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("q.B"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		// r.D has no edges, yet it counts toward the total of 4.
		graph.addNode(new Unit("r.D"));
		b.addEdgeTo(a);
		// q.C reaches p.A only through q.B, which is the indirect case.
		c.addEdgeTo(b);
		HiViewContext context = context(graph);

		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of(), ClientLanguagePack.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);
		ImpactThermometer strip = new ImpactThermometer();
		SwingUtilities.invokeAndWait(() -> {
			try {
				RegionalController region = new RegionalController(new BrowserController(app, window(pack), false, null));
				showing(region, context);
				// The binder is attached before the navigation is broadcast, so it is in place
				// when the region announces p.A.
				new ReachStripBinder(region, strip);
				region.broadcastNavigation(new BrowserEvent(this, find(context.root, "p.A")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// 2 is q.B directly plus q.C through q.B; 4 counts every unit, p.A and r.D included.
		assertEquals("Impact: 2 of 4 items", strip.getToolTipText());
	}
}
