/*
 * Pairs a measured number with the measure it came from.
 */
package com.miretra.foundation.hiView;

/**
 * A value measured on a node; null when there is none (see {@link Measure}).
 */
public interface Measurement {

	Number getValue();

	/** What was measured. */
	Measure getMeasure();
}
