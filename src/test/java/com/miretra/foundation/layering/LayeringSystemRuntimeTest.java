/*
 * Loads a two-row ui-over-core spec into a PhysicalLayeringSystem and builds it against a Graph of
 * named nodes, then reads the overlays and runtime layerings it produces. The second test shows
 * that a DefaultLayeringListener checks the graph again when any event is applied, picking up
 * edges added after the build.
 */
package com.miretra.foundation.layering;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.layering.runtime.DefaultLayeringListener;
import com.miretra.foundation.layering.runtime.PhysicalLayeringSystem;
import com.miretra.foundation.xb.XbSettings;

/** A structure spec checked against the dependencies of a model, as the build of the server does. */
class LayeringSystemRuntimeTest {

	/**
	 * The spec has a single grid App with app.ui.* above app.core.*.
	 */
	static PhysicalLayeringSystem spec() throws Exception {
		PhysicalLayeringSystem sys = new PhysicalLayeringSystem(null);
		sys.loadSpec(new SAXBuilder().build(new StringReader("<grid-set sep='.'><grid name='App'>"
				+ "<row><cell name='ui' pattern='app.ui.*'/></row><row><cell name='core' pattern='app.core.*'/></row>"
				+ "</grid></grid-set>")).getRootElement());
		return sys;
	}

	@Test
	void buildChecksTheModelAgainstEachOverlay() throws Exception {
		Graph g = new Graph();
		NodeKey ui = g.addNode("app.ui.View"), core = g.addNode("app.core.Service");
		// Edges run both ways, but only core to ui goes upward.
		ui.addEdgeTo(core);
		core.addEdgeTo(ui);
		PhysicalLayeringSystem sys = spec();
		sys.build(new XbSettings(g, null), null);
		assertEquals(1, sys.getOverlayCount());
		assertEquals("App", sys.getOverlay(0).getName());
		assertEquals(1, sys.getRuntimeLayering(0).getUniqueViolations(), "only core -> ui breaks the layering");
		assertEquals(1, sys.getRuntimeLayering(0).getDepth());
	}

	@Test
	void defaultListenerChecksAgainAfterAnAppliedChange() throws Exception {
		Graph g = new Graph();
		NodeKey ui = g.addNode("app.ui.View"), core = g.addNode("app.core.Service");
		ui.addEdgeTo(core);
		PhysicalLayeringSystem sys = spec();
		sys.build(new XbSettings(g, null), null);
		// The listener is attached after the build, so the first check still sees only the
		// downward edge.
		sys.addListener(new DefaultLayeringListener());
		assertEquals(0, sys.getRuntimeLayering(0).getUniqueViolations());
		// The new edge goes into the graph without rebuilding; applying a do-nothing event for the
		// diagram makes the listener check again, taking the count from 0 to 1.
		core.addEdgeTo(ui);
		Model diagram = sys.getModel(0);
		assertNull(sys.apply(new LayeringEvent() {
			public String execute() { return null; }
			public LayeringModel getModel() { return diagram; }
		}));
		assertEquals(1, sys.getRuntimeLayering(0).getUniqueViolations());
	}
}
