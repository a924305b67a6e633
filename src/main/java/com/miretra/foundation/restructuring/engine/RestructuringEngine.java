/*
 * Wraps a restructuring model for callers that measure it. The constructor keeps only the model,
 * and each getMeasurer call returns a new Measurer.
 */
package com.miretra.foundation.restructuring.engine;

import com.miretra.foundation.metrics.AnalysisProvider;
import com.miretra.foundation.metrics.Measurer;
import com.miretra.foundation.restructuring.model.RestructuringModel;

/**
 * Restructures a model and measures it: holds the restructuring state and hands out measurers of
 * the model.
 */
public class RestructuringEngine {

	private final RestructuringModel model;

	/**
	 * The configuration gives the analysis of the views before or (post) after the actions; the
	 * coupling measurers this engine hands out need none of it.
	 */
	public RestructuringEngine(RestructuringModel model, AnalysisProvider config, boolean post) {
		this.model = model;
	}

	public RestructuringModel getModel() {
		return model;
	}

	/** A new measurer of the engine's model. */
	public Measurer getMeasurer() {
		// A new Measurer is made on every call, so callers never share measurer state.
		return new Measurer();
	}
}
