/*
 * Immutable record of one cell-to-cell dependency and its weight. It prints as "source -> target
 * (weight)", using the cells' own toString.
 */
package com.miretra.foundation.layering;

/**
 * A dependency between two cells with its weight (the number of model dependencies under it).
 */
public class Dependency {

	private final Cell source;
	private final Cell target;
	/**
	 * Not checked: any int is kept as given.
	 */
	private final int weight;

	public Dependency(Cell source, Cell target, int weight) {
		this.source = source;
		this.target = target;
		this.weight = weight;
	}

	public Cell getSource() {
		return source;
	}

	public Cell getTarget() {
		return target;
	}

	public int getWeight() {
		return weight;
	}

	@java.lang.Override
	public String toString() {
		return source + " -> " + target + " (" + weight + ")";
	}
}
