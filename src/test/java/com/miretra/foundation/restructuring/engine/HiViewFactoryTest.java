/*
 * Builds a hierarchical view through HiViewFactory with settings stubbed to give two metrics
 * exclusions, one active and one not, then measures the packages of the built view. The active
 * exclusion leaves package c without a value, while package a, named only by the inactive one, is
 * still measured.
 */
package com.miretra.foundation.restructuring.engine;

import static com.miretra.seaview.browser.windowlets.WindowletFixture.answering;
import static com.miretra.seaview.browser.windowlets.WindowletFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewOptions;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.ViewInfo;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.hiView.views.ScopeRegistry;
import com.miretra.foundation.metrics.Metric;
import com.miretra.foundation.metrics.MetricSet;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.browser.windowlets.WindowletFixture.Unit;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.progress.ProgressJob;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A view built for a window leaves what the project excludes from metrics unmeasured: "c.*" takes
 * the package c and its classes out of every metric, while an inactive exclusion ("a.*") takes
 * nothing.
 */
class HiViewFactoryTest {

	@Test
	void aViewBuiltLeavesWhatIsExcludedFromMetricsUnmeasured() {
		Graph graph = new Graph();
		// Each package holds two units that depend on each other, so both a and c have internal
		// dependencies to measure.
		for (String[] pair : new String[][] { { "a.A", "a.B" }, { "c.C1", "c.C2" } }) {
			NodeKey one = graph.addNode(new Unit(pair[0])), other = graph.addNode(new Unit(pair[1]));
			one.addEdgeTo(other);
			other.addEdgeTo(one);
		}
		HiViewContext context = WindowletFixture.context(graph);
		// The factory ignores its arguments and hands back the fixture context, so the build works
		// on the graph above.
		ViewRoot root = new ViewRoot("classes", '.', new ViewFactory() {
			@Override
			public ViewInfo getViewInfo() {
				return null;
			}

			@Override
			protected HiViewContext buildContext(XbSettings settings, HiViewContext previous, ProgressJob job, HiViewOptions options) {
				return context;
			}
		});
		ParsedLine c = new ParsedLine(null, "c.*"), a = new ParsedLine(null, "a.*");
		// Deactivated, the a.* line must not exclude anything.
		a.setActive(false);
		// A ModelSettings stub whose getMetricsExclusions returns both lines, the active one
		// first.
		ModelSettings settings = (ModelSettings) answering(Map.of("getMetricsExclusions", List.of(c, a)), ModelSettings.class);

		HiViewContext view = HiViewFactory.build(context.settings, null, root, settings, null, null, null);
		Metric gnlc = (Metric) new MetricSet(new ScopeRegistry()).getMetric("Gnlc");
		// The excluded package gets null rather than a number, while a gets 50.0 from the same
		// metric.
		assertNull(gnlc.compute(find(view.root, "c")));
		assertEquals(50.0, gnlc.compute(find(view.root, "a")).doubleValue(), 1e-9);
	}
}
