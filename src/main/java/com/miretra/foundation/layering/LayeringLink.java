/*
 * A cell-to-cell link whose weight starts at zero and grows through addWeight.
 */
package com.miretra.foundation.layering;

/**
 * A link between two cells that carries the weight of the model dependencies it stands for.
 */
public class LayeringLink extends LayeringNode {

	protected int weight = 0;

	public LayeringLink(Cell from, Cell to) {
		super(from, to);
	}

	public int getWeight() {
		return weight;
	}

	public void addWeight(int w) {
		weight += w;
	}

	/**
	 * The dependency this link stands for, from its source cell to its target cell.
	 */
	public Dependency getDependency() {
		// Builds a new Dependency on each call, from the current weight.
		return new Dependency(from, to, getWeight());
	}
}
