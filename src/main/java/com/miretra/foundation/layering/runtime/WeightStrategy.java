/*
 * Abstract pair of weights a CellContainer adds up per violation: one for the source, one for the
 * dependency.
 */
package com.miretra.foundation.layering.runtime;

/**
 * How a {@link CellContainer} weighs the violations it found: the weight of a violating
 * dependency plus the weight of its source.
 */
public abstract class WeightStrategy {

	public abstract int getSourceWeight(Object source);

	public abstract int getDependencyWeight(LSRDependency dep);
}
