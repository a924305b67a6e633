/*
 * Computes graph metrics on a small hand-built model whose collaboration graph is set directly on
 * a HiViewObject subclass. It checks single metrics looked up by name from a MetricSet, the
 * XsCalculator that stores the value on the node and marks it, and a composite and thresholds
 * built from the edge-count metric.
 */
package com.miretra.foundation.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.foundation.graph.HiGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.views.ScopeRegistry;

import org.junit.jupiter.api.Test;

class MetricSetTest {

	/** A model node whose collaboration graph is given. */
	private static final class Box extends HiViewObject {
		/**
		 * Set after construction by model and returned unchanged by buildGraph.
		 */
		HiGraph graph;

		Box(String name) {
			super(name);
		}

		@Override
		protected HiGraph buildGraph() {
			return this.graph;
		}
	}

	/** root holds a, b, c, d: a, b and c form a tangle, and c uses d. */
	private static Box model() {
		Box root = new Box("root");
		Box[] kids = { new Box("a"), new Box("b"), new Box("c"), new Box("d") };
		HiGraph g = new HiGraph();
		NodeKey[] n = new NodeKey[kids.length];
		for (int i = 0; i < kids.length; i++) {
			root.addChild(kids[i]);
			// Graph nodes are made from the child boxes, so n[i] stands for kids[i].
			n[i] = g.addNode(kids[i]);
		}
		n[0].addEdgeTo(n[1]);
		n[1].addEdgeTo(n[2]);
		n[2].addEdgeTo(n[0]);
		// Four edges in all, which is the 4 Gedges reports.
		n[2].addEdgeTo(n[3]);
		root.graph = g;
		return root;
	}

	@Test
	void measuresTheTanglesOfAContainerAndItsXs() {
		Box root = model();
		MetricSet set = new MetricSet(new ScopeRegistry());

		assertEquals(4, ((Metric) set.getMetric("Gedges")).compute(root).intValue());
		assertEquals(75.0, ((Metric) set.getMetric("Tanglicity")).compute(root).doubleValue(), 1e-9);
		assertEquals(25.0, ((Metric) set.getMetric("Gnlc")).compute(root).doubleValue(), 1e-9);
		// a leaf is out of the container scope
		assertNull(((Metric) set.getMetric("Tanglicity")).compute(root.getChildren().get(0)));

		// XS: the tanglicity over its threshold of 0; the root and the path to it are marked
		Number xs = new XsCalculator(set, 0).compute(root, true, true);
		assertEquals(75.0, xs.doubleValue(), 1e-9);
		assertEquals(75.0, root.getMetricValue(set).getValue().doubleValue(), 1e-9);
		assertTrue(root.isMarked());
	}

	@Test
	void aCompositeAddsUpItsPartsAndAThresholdCountsOnlyTheExcess() {
		Box root = model();
		MetricSet set = new MetricSet(new ScopeRegistry());
		Metric edges = (Metric) set.getMetric("Gedges");
		CompositeMetric fat = new CompositeMetric("Fat", new Metric[] { edges, edges });
		// Fat adds the edge count twice: 4 + 4 = 8.
		assertEquals(8.0, fat.compute(root).doubleValue(), 1e-9);
		assertEquals(1.5, new MetricThreshold(edges, 1, ScopeRegistry.CONTAINER, 50).compute(root).doubleValue(), 1e-9);
		// The threshold of 10 lies above the 4 edges, so there is no excess and the result is 0.
		assertEquals(0.0, new MetricThreshold(edges, 10).compute(root).doubleValue(), 1e-9);
	}
}
