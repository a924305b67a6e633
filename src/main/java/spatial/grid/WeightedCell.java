/*
 * Adds a per-node weight, keeping a running sum and sum of squares of weights next to the
 * inherited position sums. addNode4 and removeNode4 reject NaN inputs, update the position
 * statistics, then adjust the weight sums. The three-argument overrides throw, so a caller cannot
 * skip the weight.
 */
package spatial.grid;

import y.d.y_2;

public class WeightedCell extends StatCell {
	private int sumWeight;
	private long sumWeightSq;

	public WeightedCell(double centerX, double centerY, double width,
			double height) {
		super(centerX, centerY, width, height);
	}

	public double getWeightDeviation() {
		return Deviation.deviation(nodes.size(), sumWeight, sumWeightSq);
	}

	/**
	 * An empty cell reports 0 instead of dividing by zero.
	 */
	public double getMeanWeight() {
		if (nodes.size() == 0) {
			return 0.0D;
		}
		return (double) sumWeight / nodes.size();
	}

	public void removeNode4(y_2 node, double x, double y, double z) {
		if (Double.isNaN(x)) {
			throw new IllegalArgumentException("x is NaN");
		}
		if (Double.isNaN(y)) {
			throw new IllegalArgumentException("y is NaN");
		}
		if (Double.isNaN(z)) {
			throw new IllegalArgumentException("z is NaN");
		}
		// Calling through super bypasses this class's throwing override and runs StatCell's
		// bookkeeping.
		super.removeNode3(node, x, y);
		// The sum is cast to int after each step, so a fractional weight is truncated: 0 plus 2.7
		// stores 2.
		sumWeight = ((int)(sumWeight - z));
		sumWeightSq = ((long)(sumWeightSq - z * z));
	}

	public void addNode4(y_2 node, double x, double y, double z) {
		if (Double.isNaN(x)) {
			throw new IllegalArgumentException("x is NaN");
		}
		if (Double.isNaN(y)) {
			throw new IllegalArgumentException("y is NaN");
		}
		if (Double.isNaN(z)) {
			throw new IllegalArgumentException("z is NaN");
		}
		super.addNode3(node, x, y);
		sumWeight = ((int)(sumWeight + z));
		sumWeightSq = ((long)(sumWeightSq + z * z));
	}

	public void addNode3(y_2 node, double x, double y) {
		throw new IllegalStateException(
				"Please call addNode(Node,double,double,double) instead");
	}

	public void removeNode3(y_2 node, double x, double y) {
		throw new IllegalStateException(
				"Please call removeNode(Node,double,double,double) instead");
	}
}
