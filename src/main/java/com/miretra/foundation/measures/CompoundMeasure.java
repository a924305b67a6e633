/*
 * Gives indexed access to the rules of a measure, with indexes from 0 to getCount() minus one.
 */
package com.miretra.foundation.measures;

/**
 * A measure made of rules (as XS is made of the excesses of several metrics).
 */
public interface CompoundMeasure {

	int getCount();

	MeasureRule get(int index);
}
