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
import com.miretra.foundation.xb.XbElement;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.metrics.config.MetricList;

import java.io.InputStream;
import java.util.List;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The offenders the XS report lists: with the thresholds of conf/xs.xml (fat over 120), a class
 * with fat 150 is an offender and a class with fat 50 is not.
 */
class OffendersSliceTest {

	private static final class Unit implements XbElement {
		final String qualifiedName;

		Unit(String qualifiedName) {
			this.qualifiedName = qualifiedName;
		}

		@Override
		public String getName() {
			return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
		}

		@Override
		public String getQualifiedName() {
			return qualifiedName;
		}

		@Override
		public boolean isModified() {
			return false;
		}

		@Override
		public boolean isRemoved() {
			return false;
		}

		@Override
		public Object getKey() {
			return qualifiedName;
		}
	}

	private HiViewContext context;
	private HiViewObject fatClass, leanClass;
	private XsReport report;

	@BeforeEach
	void buildModel() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("p.B"));
		context = new HiViewContext(new XbSettings(graph, null), (ViewFactory) null);
		for (NodeKey key : graph.getNodes()) {
			context.root.addChild(new EntityNode(key));
		}
		new FolderBuilder(new DefaultNameStrategy(), null).build(context);
		fatClass = context.findObject(a, false);
		leanClass = context.findObject(b, false);
		fatClass.setMetricValue(new Metric("fat"), 150);
		leanClass.setMetricValue(new Metric("fat"), 50);

		MetricsConfiguration xs;
		try (InputStream in = getClass().getResourceAsStream("/conf/xs.xml")) {
			xs = new MetricList(null, null, new SAXBuilder().build(in).getRootElement()).get(0).getConfiguration();
		}
		report = new XsReport() {
			@Override
			public Metric getMetric() {
				return xs;
			}

			@Override
			public Measure getTotal(Hierarchy hierarchy, boolean compute, boolean mark) {
				return new MetricValue(xs, new XsCalculator(xs, 0).compute(hierarchy.context.root, true, mark));
			}
		};
	}

	@Test
	void offendersListHoldsOnlyTheItemOverTheThreshold() {
		SliceCollection slices = new SliceCollection(new XSContext(context.root, report), null, context, true);
		assertEquals(List.of(fatClass), slices.getItems());
	}

	@Test
	void fatSliceCountsTheExcessOverItsThreshold() {
		SliceCollection slices = new SliceCollection(new XSContext(context.getHierarchy(), report), context);
		Slice fat = slices.getSlice(0);
		assertEquals("fat", fat.getThreshold().getMetric().getName());
		assertEquals(2, fat.getContributorCount());
		assertEquals(List.of(fatClass), fat.offenders);
		assertEquals(30.0, fat.getCumulativeXS(), 1e-9);
		assertEquals(1.0, fat.getProportion(), 1e-9);
	}
}
