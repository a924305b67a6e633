/*
 * The two weights a LayeringDiagram adds up for each violation: weighDependency for the dependency
 * itself and weigh for the item it comes from.
 */
package com.miretra.foundation.layering.runtime;

/**
 * How a {@link LayeringProcessor} weighs the violations it found: the weight of a violating
 * dependency plus the weight of the item it comes from.
 */
public abstract class DependencyWeigher {

	public abstract int weigh(Object user);

	public abstract int weighDependency(LSRDependency dep);
}
