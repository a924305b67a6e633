/*
 * Lets a caller get one analysis for the state before the actions and another for the state after,
 * chosen by the post flag.
 */
package com.miretra.foundation.metrics;

/**
 * Gives the analysis that measures a view before (or, with post set, after) a set of actions is
 * applied.
 */
public interface AnalysisProvider {

	Analysis getAnalysis(boolean post);
}
