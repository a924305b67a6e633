package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The class-hierarchy graph of a class links it with the classes it uses and that use it, each
 * link weighing the dependencies between the two: p.A uses q.C twice, r.D uses p.A once.
 */
class ClassHierarchyTest {

	@Test
	void linksTheClassWithItsSuppliersAndConsumersByWeight() {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		NodeKey d = graph.addNode(new Unit("r.D"));
		a.addEdgeTo(c).setWeight(2);
		d.addEdgeTo(a).setWeight(1);
		HiViewContext context = WindowletFixture.context(graph);
		HiViewObject classA = context.findObject(a, false);

		CollabGraph hierarchy = new ClassHierarchy((edge, mode) -> true, classA, 1).getGraph();

		NodeKey center = hierarchy.getCenterNode();
		List<Edge> uses = center.edgeList(0);
		List<Edge> usedBy = center.edgeList(1);
		assertEquals(1, uses.size());
		assertEquals(context.findObject(c, false), uses.get(0).getEndpoint((byte) 1).item);
		assertEquals(2, uses.get(0).getWeight());
		assertEquals(1, usedBy.size());
		assertEquals(context.findObject(d, false), usedBy.get(0).getEndpoint((byte) 0).item);
		assertEquals(1, usedBy.get(0).getWeight());
	}
}
