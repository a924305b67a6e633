package com.miretra.foundation.hiView;

/**
 * A measured value; null when there is none.
 */
public interface Measure {

	Number getValue();

	/** The name of what is measured. */
	String getName();
}
