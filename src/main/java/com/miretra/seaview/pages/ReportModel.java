/*
 * Adds to the view context the raw project spec, the thresholds and the stored actions of a
 * summary report run. setThresholds stores its value under the "metric-threshold" key, which
 * getThresholdList and getMetricSource read.
 */
package com.miretra.seaview.pages;

import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.foundation.restructuring.history.ActionSet;
import com.miretra.seaview.ProjectSpec;

import java.io.PrintStream;

import org.jdom2.Element;

/**
 * The context of one headless summary report ({@link XSLTReportGenerator}): a {@link ViewContext}
 * that also takes the project spec, the metric thresholds and the stored actions.
 */
public class ReportModel extends ViewContext {

	static final String PROJECT_SPEC = "project-spec";
	static final String ACTION_SET = "action-set";

	public ReportModel(Element root, PrintStream out, boolean echo) {
		super(root, out, echo);
	}

	public void setThresholds(MetricThreshold thresholds) {
		setMetricThreshold(thresholds);
	}

	/**
	 * The project to report on, as a spec (name, settings, location); the collectors read it as
	 * the context's model loader.
	 */
	@Override
	public void setProjectSpec(ProjectSpec spec) {
		// The spec itself is kept under "project-spec" before the inherited setter makes a
		// LocalProject from it as the model loader.
		put(PROJECT_SPEC, spec);
		super.setProjectSpec(spec);
	}

	/** The actions stored with the repository project. */
	public void setActions(ActionSet actions) {
		put(ACTION_SET, actions);
	}
}
