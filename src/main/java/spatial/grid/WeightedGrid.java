/*
 * Places each node into the weighted cell under its centre, with the weight WeightFunction gives
 * at call time. Removal asks the function again, so the weight must not change between add and
 * remove. addNodeWeighted and removeNodeWeighted take the weight directly.
 */
package spatial.grid;

import layout.sequence.as;
import y.d.y_2;

public class WeightedGrid extends Grid {
	private WeightFunction weightFunction;

	public WeightedGrid(double gridWidth, double gridHeight, WeightFunction wf) {
		super(gridWidth, gridHeight);
		weightFunction = wf;
	}

	public void addNode(y_2 node, as layout) {
		addNodeAt(node, layout.do_() + layout.if_() / 2.0D, layout.a()
				+ layout.for_() / 2.0D);
	}

	public void removeNode(y_2 node, as layout) {
		removeNodeAt(node, layout.do_() + layout.if_() / 2.0D,
				layout.a() + layout.for_() / 2.0D);
	}

	public void removeNodeAt(y_2 node, double x, double y) {
		removeNodeWeighted(node, x, y, weightFunction.getWeight(node));
	}

	public void removeNodeWeighted(y_2 node, double x, double y, double z) {
		getWeightedCell(x, y).removeNode4(node, x, y, z);
	}

	public void addNodeAt(y_2 node, double x, double y) {
		addNodeWeighted(node, x, y, weightFunction.getWeight(node));
	}

	public void addNodeWeighted(y_2 node, double x, double y, double z) {
		getWeightedCell(x, y).addNode4(node, x, y, z);
	}

	public WeightedCell getWeightedCell(double x, double y) {
		return (WeightedCell)getCellAt(x, y);
	}

	/**
	 * Makes getCellAt build WeightedCell objects, which the cast in getWeightedCell relies on.
	 */
	protected Cell createCell(double x, double y) {
		return new WeightedCell(x, y, cellWidth, cellHeight);
	}

	public static abstract interface WeightFunction {
		public abstract double getWeight(y_2 node);
	}
}
