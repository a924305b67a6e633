/*
 * Checks that a tree panel subclass whose relation field is only set after a deliberate delay in
 * its own constructor still ends up with that relation in both of its trees. The test builds a
 * two-node graph with one edge from p.A to q.B and pairs those two items as the given relation. It
 * constructs the panel on the Swing event thread, then polls from the test thread for up to five
 * seconds until tree 0 reports a relation. Finally it checks that trees 0 and 1 both hold that
 * very object.
 */
package com.miretra.seaview.browser.common.relations;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.application;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.context;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.find;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.window;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.pairs.ObjectPair;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;

import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The trees of a panel are loaded once the panel is made: the relation of a subclass that its
 * constructor sets (after the panel's own constructor, taking a while over it) is the one loaded.
 */
class EdgeTreesPanelTest {

	/** A panel showing the relation given to its constructor. */
	static class GivenRelationPanel extends BrowserTreesPanel {

		/**
		 * Final, but it is assigned only after super(controller) returns, so it is still null
		 * while the superclass constructor runs.
		 */
		private final PairBase given;

		GivenRelationPanel(BrowserController controller, PairBase given) throws InterruptedException {
			super(controller);
			// Widens the window between the superclass constructor finishing and the field being
			// set; any call to computeRelationship inside that window returns null.
			Thread.sleep(300);
			this.given = given;
		}

		/**
		 * Ignores the selections and returns the field, which is null until the constructor has
		 * finished.
		 */
		@Override
		protected PairBase computeRelationship(HiViewObject[] selections) {
			return given;
		}
	}

	@Test
	void theTreesAreLoadedWithTheRelationOfTheCompletePanel() throws Exception {
		Graph graph = new Graph();
		graph.addNode(new Unit("p.A")).addEdgeTo(graph.addNode(new Unit("q.B")));
		HiViewContext view = context(graph);
		PairBase given = new ObjectPair(find(view.root, "p.A"), find(view.root, "q.B"), true);

		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of(), ClientLanguagePack.class);
		// A one-element array lets the event-thread lambda hand the panel back, since captured
		// locals must be effectively final.
		GivenRelationPanel[] panel = new GivenRelationPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				panel[0] = new GivenRelationPanel(new BrowserController(application(pack), window(pack), false, null), given);
			} catch (Exception e) {
				// The constructor throws InterruptedException, a checked exception a Runnable
				// cannot throw, so it is wrapped; invokeAndWait then reports it as an
				// InvocationTargetException and the test fails.
				throw new RuntimeException(e);
			}
		});
		// Polls every 50 ms until tree 0 has a relation or 5,000 ms pass; on timeout the loop just
		// ends and the assertSame below fails on null.
		for (long end = System.currentTimeMillis() + 5_000; panel[0].getTree((byte) 0).getRelationship() == null
				&& System.currentTimeMillis() < end;)
			Thread.sleep(50);
		// assertSame checks identity, so an equal but different pair would fail.
		assertSame(given, panel[0].getTree((byte) 0).getRelationship());
		assertSame(given, panel[0].getTree((byte) 1).getRelationship());
	}
}
