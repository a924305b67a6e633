/*
 * Builds a small dependency graph of Unit nodes whose edges carry a kind, wraps it in a
 * HiViewContext through WindowletFixture, and makes a CallGraphModel centred on p.a's object with
 * a depth limit. The resulting CollabGraph is then walked from its centre node. Which edges count
 * is decided by the ElementView passed in: everyElement() accepts every element and only edges of
 * the kind asked for, so the calls kept show what kind and depth the model asks for.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.model.ElementView;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The call graph of p.a follows only calls (edges of kind 5), as deep as asked: p.a calls q.b, which
 * calls r.c; p.a's other dependency (on s.d, kind 1) is left out.
 */
class CallGraphModelTest {

	@Test
	void followsOnlyCallsToTheGivenDepth() {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.a"));
		NodeKey b = graph.addNode(new Unit("q.b"));
		NodeKey c = graph.addNode(new Unit("r.c"));
		NodeKey d = graph.addNode(new Unit("s.d"));
		// Kind 5 marks the two calls, a to b and b to c. The edge to d has kind 1 and must not be
		// followed.
		a.addEdgeTo(b).setType(5);
		b.addEdgeTo(c).setType(5);
		a.addEdgeTo(d).setType(1);
		HiViewContext context = WindowletFixture.context(graph);
		HiViewObject methodA = context.findObject(a, false);

		// Depth 2 reaches c (a to b, then b to c) but nothing further.
		CollabGraph calls = new CallGraphModel(everyElement(), methodA, 2).getGraph();

		List<Edge> fromA = calls.getCenterNode().edgeList(0);
		assertEquals(1, fromA.size());
		// End 1 of the single edge in the centre's list 0 holds b's object from the context.
		assertEquals(context.findObject(b, false), fromA.get(0).getEndpoint((byte) 1).item);
		NodeKey keyB = fromA.get(0).getEnd((byte) 1);
		List<Edge> fromB = keyB.edgeList(0);
		assertEquals(1, fromB.size());
		assertEquals(context.findObject(c, false), fromB.get(0).getEndpoint((byte) 1).item);
		// a, b and c: d is missing because its edge has kind 1, not because of depth.
		assertEquals(3, calls.getNodes().size());
	}

	@Test
	void aMethodReachedFirstTheLongWayIsWalkedOnFromTheShortOne() {
		// p.a calls q.b and r.c, q.b calls r.c, r.c calls s.d: s.d is two calls from p.a
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.a"));
		NodeKey b = graph.addNode(new Unit("q.b"));
		NodeKey c = graph.addNode(new Unit("r.c"));
		NodeKey d = graph.addNode(new Unit("s.d"));
		a.addEdgeTo(b).setType(5);
		b.addEdgeTo(c).setType(5);
		c.addEdgeTo(d).setType(5);
		// The direct call to c is added last, after the longer route through b.
		a.addEdgeTo(c).setType(5);
		HiViewContext context = WindowletFixture.context(graph);

		CollabGraph calls = new CallGraphModel(everyElement(), context.findObject(a, false), 2).getGraph();

		// Walked from the short route, c is one call away and d two, so all four nodes fit within
		// depth 2. Had c been walked on only from its first visit via b (depth 2), d would be at
		// depth 3 and left out, giving 3.
		assertEquals(4, calls.getNodes().size());
	}

	/** A view that takes every element, and each edge of the kind asked for. */
	private static ElementView everyElement() {
		return new ElementView() {
			@Override
			public boolean acceptsElement(Object element) {
				return true;
			}

			@Override
			public boolean acceptsEdge(GraphEdge edge, int kind) {
				// The kind passed in is matched against the edge's own type, so the model's
				// requested kind (5 here) decides which edges pass.
				return edge.isType(kind);
			}
		};
	}
}
