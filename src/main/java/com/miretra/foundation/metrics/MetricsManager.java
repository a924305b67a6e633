/*
 * Checks a view against the XS of a metric set. A check first measures the set over the tree,
 * marking offenders, then walks the same nodes again, reading the values that measure stored and
 * collecting every node whose XS is above zero. Exemptions are wildcard patterns matched against a
 * node's qualified name; exempt offenders go only into allResults and are left out of the report.
 * The measure method reuses a check run to give the root's Tanglicity and the percentage of
 * checked nodes that offend.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.violation.NodeViolation;
import com.miretra.util.pattern.ParsedLine;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Looks after the metrics of a view: finds them by name, and checks the nodes of a view against
 * the thresholds of the set (a node with XS over zero violates them).
 */
public class MetricsManager {

	private final MetricSet metrics;

	public MetricsManager(MetricSet metrics) {
		this.metrics = metrics;
	}

	/**
	 * The metric of that name, or null.
	 */
	public com.miretra.foundation.hiView.Metric getMetric(String name) {
		// The set holds MetricDef values, and the cast assumes each is also a hiView Metric.
		return (com.miretra.foundation.hiView.Metric) this.metrics.getMetric(name);
	}

	/**
	 * A check of the nodes against the thresholds. Nodes matched by an exempt line are reported
	 * among all results but not among the violations; with containersOnly, leaves are not
	 * reported.
	 */
	public Check createCheck(boolean containersOnly, List<ParsedLine> exemptLines) {
		return new Check(containersOnly, exemptLines);
	}

	/** Same as {@link #createCheck(boolean, List)}: a check that also measures the model. */
	public Check create(boolean containersOnly, List<ParsedLine> exemptLines) {
		return createCheck(containersOnly, exemptLines);
	}

	/**
	 * What a check found.
	 */
	public static class Result {
		/** The violating nodes that are not exempt. */
		public final List<NodeViolation> violations = new ArrayList<NodeViolation>();
		/** Every violating node. */
		public final List<NodeViolation> allResults = new ArrayList<NodeViolation>();
	}

	/**
	 * A check of the nodes of a view against the thresholds.
	 */
	public class Check {

		private final boolean containersOnly;
		private final List<Pattern> exempt = new ArrayList<Pattern>();

		Check(boolean containersOnly, List<ParsedLine> exemptLines) {
			this.containersOnly = containersOnly;
			if (exemptLines != null) {
				for (ParsedLine line : exemptLines) {
					if (line.getPattern() != null) {
						// Lines without a pattern are skipped. Each pattern is compiled once,
						// here, so a check can be run many times without recompiling.
						this.exempt.add(wildcard(line.getPattern()));
					}
				}
			}
		}

		/**
		 * Checks the root of the view and, when recursive, every node below it; each violation is
		 * also written to the report.
		 */
		public Result run(HiViewContext context, StringBuffer report, boolean recursive) {
			Result result = new Result();
			if (context != null && context.root != null) {
				// Threshold 0.0 with marking on means every node whose XS is above zero, or that
				// has such a node below it, ends up marked. The values computed here are stored on
				// the nodes for visit to read.
				new MetricsEvaluator(MetricsManager.this.metrics, 0.0).measure(context.root, recursive, true);
				visit(context.root, recursive, report, result);
			}
			return result;
		}

		/**
		 * How tangled and how complex the model is, in percent: the "Tanglicity" metric of its
		 * root (0 when the set has none), and the share of the checked nodes over their thresholds.
		 */
		public com.miretra.foundation.measures.TanglicityMeasures measure(HiViewContext context, StringBuffer report, boolean recursive) {
			Result result = run(context, report, recursive);
			// For a missing context or root, run has already returned empty results, and this
			// returns zeros without reading any metric.
			if (context == null || context.root == null) {
				return new com.miretra.foundation.measures.TanglicityMeasures(0.0, 0.0);
			}
			com.miretra.foundation.hiView.Metric tanglicity = getMetric("Tanglicity");
			Number t = tanglicity != null ? MetricsEvaluator.valueOf(tanglicity, context.root) : null;
			int checked = count(context.root, recursive);
			// With 40 checked nodes and 6 offenders, the share is 100 × 6 / 40 = 15.0. Exempt
			// offenders still count, because allResults is used, and zero checked nodes gives 0.0.
			double fat = checked == 0 ? 0.0 : 100.0 * result.allResults.size() / checked;
			return new com.miretra.foundation.measures.TanglicityMeasures(t != null ? t.doubleValue() : 0.0, fat);
		}

		private int count(HiViewObject node, boolean recursive) {
			// Counts by the same rule visit uses to report, so the share is taken out of the nodes
			// that could have been reported.
			int n = !this.containersOnly || node.isContainer() ? 1 : 0;
			if (recursive) {
				for (HiViewObject child : node.getChildren()) {
					n += count(child, true);
				}
			}
			return n;
		}

		private void visit(HiViewObject node, boolean recursive, StringBuffer report, Result result) {
			Number xs = MetricsEvaluator.valueOf(MetricsManager.this.metrics, node);
			if (xs != null && xs.doubleValue() > 0 && (!this.containersOnly || node.isContainer())) {
				// The XS is rounded to the nearest whole number for the violation, so 2.4 becomes
				// 2 and 2.5 becomes 3. An XS of 0.3 is still a violation, yet it reports as 0.
				NodeViolation v = new NodeViolation(node, (int) Math.round(xs.doubleValue()));
				result.allResults.add(v);
				// Exempt offenders are kept in allResults, but they neither become violations nor
				// write a report line.
				if (!isExempt(node)) {
					result.violations.add(v);
					if (report != null) {
						report.append(node.getQualifiedName(true)).append(": XS ").append(v.value).append('\n');
					}
				}
			}
			// Descent does not depend on whether this node was reported.
			if (recursive) {
				for (HiViewObject child : node.getChildren()) {
					visit(child, true, report, result);
				}
			}
		}

		private boolean isExempt(HiViewObject node) {
			String name = node.getQualifiedName(true);
			for (Pattern p : this.exempt) {
				// matches() needs the whole name to fit the pattern. So "com.*" matches "com.a.B",
				// but "a.*" does not, since it lacks a leading *.
				if (p.matcher(name).matches()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * A pattern where "*" stands for any text and "?" for one character.
	 */
	private static Pattern wildcard(String text) {
		// Every other character is quoted on its own, so dots and brackets in a name match only
		// themselves. "a.?" becomes a quoted a, a quoted dot and any one character.
		StringBuilder re = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '*') {
				re.append(".*");
			} else if (c == '?') {
				re.append('.');
			} else {
				re.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(re.toString());
	}
}
