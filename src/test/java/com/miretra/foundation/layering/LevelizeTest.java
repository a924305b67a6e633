/*
 * Exercises LevelizeOperation over a fixture of layer elements and a dependency graph. Each test
 * gets a package node with one layer holding the element app. element() gives app an inner layer
 * list with a single layer 0 and adds a child element with a pattern to it. uses() attaches an
 * edge between named graph nodes. Levelizing app moves its children into layers by the uses
 * between nodes their patterns match, and the tests read back each child's layer index.
 */
package com.miretra.foundation.layering;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.layering.operations.LevelizeOperation;
import com.miretra.foundation.layering.runtime.RuntimePackageNode;

/** Levelizing puts the elements inside an element into layers in dependency order. */
class LevelizeTest {

	/**
	 * Instance fields, so JUnit builds a new package, element and graph for every test.
	 */
	RuntimePackageNode pkg = new RuntimePackageNode(new LayeringSystem('.', false));
	LayerElement app = pkg.newLayer().addElement();
	Graph graph = new Graph();

	LayerElement element(String pattern) {
		// The inner layer list is made on the first call only, and every child starts in layer 0
		// until levelized.
		if (!app.hasLayerList()) app.createLayerList(true).addLayer(0);
		LayerElement e = app.getLayerList().getLayer(0).addElement();
		e.setPattern(pattern, null);
		return e;
	}

	void uses(String from, String to) {
		new Edge(graph.addNode(from), graph.addNode(to)).attach();
	}

	@Test
	void usersGoAboveWhatTheyUse() {
		LayerElement c = element("x.c.*");
		LayerElement a = element("x.a.*");
		LayerElement b = element("x.b.*");
		uses("x.a.A", "x.b.B");
		uses("x.b.B", "x.c.C");
		// A null result is how a successful run shows here. The three elements were added in the
		// order c, a, b, yet end up ordered by their uses.
		assertNull(new LevelizeOperation(pkg, app, graph, true).execute());
		assertEquals(3, app.getLayerList().getLayerCount());
		assertEquals(0, a.getLayer().getIndex());
		assertEquals(1, b.getLayer().getIndex());
		assertEquals(2, c.getLayer().getIndex());
		assertTrue(pkg.isModified());
	}

	@Test
	void cellsInACycleShareALayer() {
		LayerElement a = element("x.a.*");
		LayerElement b = element("x.b.*");
		LayerElement c = element("x.c.*");
		uses("x.a.A", "x.b.B");
		uses("x.b.B", "x.a.A");
		uses("x.b.B", "x.c.C");
		new LevelizeOperation(pkg, app, graph, false).execute();
		assertSame(a.getLayer(), b.getLayer());
		// a and b form a cycle and share the top layer; c, used by b, goes one layer below.
		assertEquals(1, c.getLayer().getIndex());
		// The operation is built on c, which has no inner layer list, and an error is reported
		// without execute() being called.
		assertNotNull(new LevelizeOperation(pkg, c, graph, false).getError());
	}
}
