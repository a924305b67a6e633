/*
 * Pairs a restructuring system with the view it is currently shown on and that view's analysis.
 * The analysis is first taken from the constructor's configuration. It is replaced on each
 * accepted setView that brings a display configuration. The post flag, fixed at construction,
 * picks which analysis either provider returns. setRefreshNeeded(true) forces the next setView to
 * be accepted even for the view already bound.
 */
package com.miretra.foundation.restructuring.engine;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.metrics.Analysis;
import com.miretra.foundation.metrics.AnalysisProvider;
import com.miretra.foundation.restructuring.model.RestructuringSystem;

/**
 * Keeps a codemap's restructuring with the view it is shown on. The codemap's hierarchy builder
 * and edge update read the view; a helper marked for refresh takes the next view it is given
 * even when it is the same one.
 */
public class RestructuringHelper {

	private final RestructuringSystem system;
	private final boolean post;
	private Analysis analysis;
	private HiViewContext view;
	private boolean refreshNeeded;

	/** With post, the analysis measures the view after the actions. */
	public RestructuringHelper(RestructuringSystem system, AnalysisProvider config, boolean post) {
		this.system = system;
		this.post = post;
		// A null configuration leaves the analysis null until a setView brings a display.
		this.analysis = config != null ? config.getAnalysis(post) : null;
	}

	public RestructuringSystem getRestructuringSystem() {
		return system;
	}

	public void setRefreshNeeded(boolean refreshNeeded) {
		this.refreshNeeded = refreshNeeded;
	}

	public boolean isRefreshNeeded() {
		return refreshNeeded;
	}

	/**
	 * Binds the view and, with a display configuration, its analysis. A view that is already bound
	 * is taken again only when a refresh is needed; taking it clears the mark.
	 */
	public void setView(AnalysisProvider display, HiViewContext view) {
		// Sameness is decided by identity, not equals. With no refresh pending, a repeat call
		// keeps both the bound view and its analysis.
		if (view == this.view && !refreshNeeded)
			return;
		this.view = view;
		if (display != null)
			this.analysis = display.getAnalysis(post);
		refreshNeeded = false;
	}

	public HiViewContext getView() {
		return view;
	}

	public Analysis getAnalysis() {
		return analysis;
	}
}
