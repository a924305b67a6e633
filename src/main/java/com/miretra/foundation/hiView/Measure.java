/*
 * A measurement that carries a name and serves as its own measure.
 */
package com.miretra.foundation.hiView;

/**
 * A measured value; null when there is none.
 */
public interface Measure extends Measurement {

	@Override
	Number getValue();

	/** A measure is what it measures. */
	@Override
	default Measure getMeasure() {
		// Returning this closes the Measurement contract for measures.
		return this;
	}

	/** The name of what is measured. */
	String getName();
}
