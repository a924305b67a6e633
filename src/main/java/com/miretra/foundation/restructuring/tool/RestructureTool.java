/*
 * Holds the common state of a concrete restructure tool: the system it works on, a fresh action
 * list named "Default", a list of affected nodes, and an analysis chosen once at construction from
 * the provider.
 */
package com.miretra.foundation.restructuring.tool;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.metrics.Analysis;
import com.miretra.foundation.metrics.AnalysisProvider;
import com.miretra.foundation.restructuring.actionlist.ActionList;
import com.miretra.foundation.restructuring.model.RestructuringSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the restructure tool of a browser: the project's restructure system, the action
 * set being edited (collecting operations in the project's action set mode), the nodes the last
 * change affected, and the analysis that measures the model.
 */
public abstract class RestructureTool {

	protected RestructuringSystem restructureSystem;
	protected final ActionList actionSet = new ActionList("Default");
	protected final List<HiViewObject> affectedNodes = new ArrayList<HiViewObject>();
	protected final Analysis analysis;

	/** With post, the analysis measures the model after the actions. */
	protected RestructureTool(RestructuringSystem restructureSystem, AnalysisProvider config, boolean post) {
		this.restructureSystem = restructureSystem;
		// Without a provider the analysis stays null, so subclass code that measures must allow
		// for null. The post flag goes straight to getAnalysis.
		this.analysis = config != null ? config.getAnalysis(post) : null;
	}
}
