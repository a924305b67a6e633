/*
 * Extends a cell with running sums and sums of squares of its nodes' x and y positions, so the
 * mean and deviation need no pass over the nodes. Only addNode3 and removeNode3 touch the sums.
 * The one-argument add and remove throw, which keeps the collection and the sums together. Removal
 * must pass the same coordinates as the add.
 */
package spatial.grid;

import y.d.ab;
import y.d.y_2;

public class StatCell extends Cell {
	/**
	 * Positions are truncated to int before summing, so 3.9 counts as 3.
	 */
	private int sumX;
	private long sumXSq;
	private int sumY;
	private long sumYSq;

	public StatCell(double centerX, double centerY, double width, double height) {
		super(centerX, centerY, width, height);
	}

	public void addNode2(y_2 node) {
		throw new IllegalStateException(
				"Please call addNode(Node,double,double) instead");
	}

	public void addNode3(y_2 node, double x, double y) {
		nodes.add(node);
		sumX += (int) x;
		sumXSq = ((long)(sumXSq + (int)x * (int)x));
		sumY += (int) y;
		sumYSq = ((long)(sumYSq + (int)y * (int)y));
	}

	public void removeNode3(y_2 node, double x, double y) {
		int result = Grid.abortFlag;
		nodes.remove(node);
		sumX -= (int) x;
		sumXSq = ((long)(sumXSq - (int)x * (int)x));
		sumY -= (int) y;
		sumYSq = ((long)(sumYSq - (int)y * (int)y));

		if (ab.do_)
			Grid.abortFlag = (result + 1);
	}

	public void removeNode2(y_2 node) {
		throw new IllegalStateException(
				"Please call removeNode(Node,double,double) instead");
	}

	/**
	 * An empty cell reports its centre; otherwise the mean is clamped to the cell bounds. Sum 30
	 * over 2 nodes gives 15.
	 */
	public double getMeanX() {
		if (nodes.size() == 0) {
			return centerX;
		}
		double result = (double) sumX / nodes.size();

		if (result < getMinX()) {
			return getMinX();
		}
		if (result > getMaxX()) {
			return getMaxX();
		}
		return result;
	}

	public double getMeanY() {
		if (nodes.size() == 0) {
			return centerY;
		}
		double result = (double) sumY / nodes.size();

		if (result < getMinY()) {
			return getMinY();
		}
		if (result > getMaxY()) {
			return getMaxY();
		}
		return result;
	}

	/**
	 * Fewer than two nodes gives 0 from Deviation.
	 */
	public double getDeviationX() {
		return Deviation.deviation(nodes.size(), sumX, sumXSq);
	}

	public double getDeviationY() {
		return Deviation.deviation(nodes.size(), sumY, sumYSq);
	}
}
