/*
 * Wraps a restructuring system and the analysis chosen by post. Its single Result instance reads
 * the system live, so isValid and getChanges reflect the system's state at call time rather than
 * at construction.
 */
package com.miretra.foundation.restructuring.engine;

import com.miretra.foundation.metrics.Analysis;
import com.miretra.foundation.metrics.AnalysisProvider;
import com.miretra.foundation.restructuring.core.Restructurer;
import com.miretra.foundation.restructuring.model.RestructuringSystem;

/**
 * Processes a model's restructuring for the server: its result is valid when the model has an
 * enabled restructuring with actions, and its changes list those actions for a viewpoint.
 */
public class RestructuringProcessor {

	/** The outcome of processing: whether there are actions to list, and the lister. */
	public final class Result {

		public boolean isValid() {
			// A null system makes the result invalid. Callers check isValid before getChanges,
			// which dereferences the system.
			return system != null && system.isEnabled() && system.hasActions();
		}

		/** The actions of the restructuring, listed by toActionList(viewpoint). */
		public Restructurer getChanges() {
			return system.getActionProcessor();
		}
	}

	private final RestructuringSystem system;
	/** Measures the model before (or, with post, after) the actions. */
	private final Analysis analysis;
	private final Result result = new Result();

	public RestructuringProcessor(RestructuringSystem system, AnalysisProvider settings, boolean post) {
		this.system = system;
		// A null settings leaves the analysis null.
		this.analysis = settings != null ? settings.getAnalysis(post) : null;
	}

	public Result getResult() {
		return result;
	}

	public Analysis getAnalysis() {
		return analysis;
	}
}
