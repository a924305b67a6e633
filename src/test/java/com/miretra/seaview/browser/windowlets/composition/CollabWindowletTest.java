/*
 * Builds a three-class graph and opens its view in the collaborations windowlet on the Swing
 * thread. It waits for the windowlet's trees to load, broadcasts a navigation from p.A to q.B
 * through the regional controller, and polls the diagram's tooltip until it reports the
 * dependency. Every access to Swing components goes through invokeAndWait, while the waiting
 * happens on the test thread so the background loading can finish. The language pack is a stub
 * that answers only the menu titles and the default view root.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.widgets.DiagramPanel;
import com.miretra.widgets.actions.ActionFactory;

import java.awt.Component;
import java.awt.Container;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.component;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.find;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The collaborations windowlet, navigated to p.A (a user) and q.B (an item used), selects them in
 * its two trees and shows the dependency between them: p.A uses q.B once.
 */
class CollabWindowletTest {

	@Test
	void showsTheDependencyBetweenTheItemsNavigatedTo() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("q.B"));
		NodeKey c = graph.addNode(new Unit("p.C"));
		a.addEdgeTo(b);
		// The edge from p.C to p.A is not between the two navigated items, so p.A to q.B is the
		// only edge counted, hence "(1)" in the tooltip.
		c.addEdgeTo(a);
		HiViewContext context = context(graph);

		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getMenuTitles", new String[] { "Package" },
				"getDefaultViewRoot", new ViewRoot("Package", '.', null)), ClientLanguagePack.class);
		S101Gui app = application(pack);
		app.setActionFactory(new ActionFactory(), true);

		// One-element arrays let the lambdas that run on the Swing thread hand their objects back
		// to the test thread.
		CollabWindowlet[] collab = new CollabWindowlet[1];
		RegionalController[] region = new RegionalController[1];
		SwingUtilities.invokeAndWait(() -> {
			region[0] = new RegionalController(new BrowserController(app, window(pack), false, null));
			collab[0] = new CollabWindowlet(region[0], null);
			collab[0].hiViewOpened(context);
		});
		// The two trees load the model in the background, then show it on the Swing thread.
		for (int wait = 0; wait < 100 && !loaded((Container) collab[0].getContent()); wait++)
			Thread.sleep(50);
		// Navigation is broadcast only after loading, so both trees already hold the items to
		// select.
		SwingUtilities.invokeAndWait(() -> region[0].broadcastNavigation(
				new BrowserEvent(this, find(context.root, "p.A"), find(context.root, "q.B"), null)));
		DiagramPanel diagram = component((Container) collab[0].getContent(), DiagramPanel.class);
		String[] shown = new String[1];
		// The tooltip is read on the Swing thread each round; the loop ends when it matches or
		// after about five seconds, and the assertion then reports whatever was last shown.
		for (int wait = 0; wait < 100 && !"p.A uses q.B (1)".equals(shown[0]); wait++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> shown[0] = diagram.getToolTipText());
		}
		assertEquals("p.A uses q.B (1)", shown[0]);
	}

	/** Whether every tree within the container shows its model. */
	private static boolean loaded(Container c) {
		// Walks nested containers recursively: a JTree whose model root is still null means not
		// loaded, any other non-container child is ignored, and a container with no children
		// counts as loaded.
		for (Component child : c.getComponents()) {
			if (child instanceof JTree ? ((JTree) child).getModel().getRoot() == null
					: child instanceof Container && !loaded((Container) child))
				return false;
		}
		return true;
	}
}
