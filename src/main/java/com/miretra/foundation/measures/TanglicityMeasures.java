/*
 * Renames the two values of a metric point, which the superclass stores: tanglicity is the tangled
 * value and complexity is the fat value.
 */
package com.miretra.foundation.measures;

import com.miretra.foundation.metrics.MetricPoint;

/**
 * How tangled and how complex (fat) a model is, both in percent.
 */
public class TanglicityMeasures extends MetricPoint {

	public TanglicityMeasures(double tanglicity, double complexity) {
		super(tanglicity, complexity);
	}

	public final double getTanglicity() {
		return getTangled();
	}

	public final double getComplexity() {
		return getFat();
	}
}
