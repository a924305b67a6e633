/*
 * Builds a graph of four classes in packages p and q. FolderBuilder groups the classes into
 * package folders under the hierarchy root. An anonymous XsReport computes its total on demand
 * with XsCalculator, using the first configuration that WindowletFixture.xsConfig returns. One
 * test builds a SliceCollection from the report to get the offender items, and the other takes the
 * slice for a single threshold from it.
 */
package com.miretra.seaview.metrics.analysis;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.hiView.Measure;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.MetricValue;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.structure.DefaultNameStrategy;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.foundation.metrics.MetricsConfiguration;
import com.miretra.foundation.metrics.XsCalculator;
import com.miretra.foundation.reports.XsReport;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The offenders the XS report lists, computed on a small model with the thresholds of
 * conf/xs.xml (tangled, Gnlc, over 0): package p, whose classes use each other, is an offender;
 * package q, whose classes do not form a cycle, is not.
 */
class OffendersSliceTest {

	/**
	 * These fields are rebuilt before each test, so neither test sees state left by the other.
	 */
	private HiViewContext context;
	private HiViewObject tangledPackage;
	private XsReport report;

	@BeforeEach
	void buildModel() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("p.B"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		NodeKey d = graph.addNode(new Unit("q.D"));
		// A and B use each other, which forms the cycle in p. The single edge from C to D is not a
		// cycle, so q stays at or below the threshold.
		a.addEdgeTo(b);
		b.addEdgeTo(a);
		c.addEdgeTo(d);
		// The view factory is null because this test attaches the hierarchy's nodes by hand.
		context = new HiViewContext(new XbSettings(graph, null), (ViewFactory) null);
		for (NodeKey key : graph.getNodes()) {
			// Every class starts as a direct child of the root, and FolderBuilder then moves each
			// one under its package folder.
			context.root.addChild(new EntityNode(key));
		}
		new FolderBuilder(new DefaultNameStrategy(), null).build(context);
		// After the folder build, the parent of A's object is the folder for package p, which is
		// the expected offender.
		tangledPackage = context.findObject(a, false).getParent();

		MetricsConfiguration xs = WindowletFixture.xsConfig().get(0).getConfiguration();
		report = new XsReport() {
			@Override
			public Metric getMetric() {
				return xs;
			}

			@Override
			public Measure getTotal(Hierarchy hierarchy, boolean compute, boolean mark) {
				// Each call recomputes over the whole hierarchy root and passes the mark flag
				// through unchanged.
				return new MetricValue(xs, new XsCalculator(xs, 0).compute(hierarchy.context.root, true, mark));
			}
		};
	}

	@Test
	void offendersListHoldsOnlyTheItemOverTheThreshold() {
		// With the root and the trailing true, the collection yields the offender items, and only
		// p is over the threshold.
		SliceCollection slices = new SliceCollection(new XSContext(context.root, report), null, context, true);
		assertEquals(List.of(tangledPackage), slices.getItems());
	}

	@Test
	void tangledSliceCountsTheExcessOverItsThreshold() {
		SliceCollection slices = new SliceCollection(new XSContext(context.getHierarchy(), report), context);
		// Index 1 is the Gnlc slice, which the next assertion checks by metric name.
		Slice tangled = slices.getSlice(1);
		assertEquals("Gnlc", tangled.getThreshold().getMetric().getName());
		// All of these values come from p alone, because q adds nothing over the threshold. With p
		// as the only offender, the proportion is 1.0.
		assertEquals(2, tangled.getContributorCount());
		assertEquals(List.of(tangledPackage), tangled.offenders);
		assertEquals(50.0, tangled.getCumulativeXS(), 1e-9);
		assertEquals(1.0, tangled.getProportion(), 1e-9);
	}
}
