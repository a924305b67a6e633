/*
 * Represents one fixed-size rectangular cell, stored as a centre point plus width and height,
 * together with the collection of nodes placed in it. Its bounds are recomputed from the centre on
 * each call.
 */
package spatial.grid;

import y.d.x;
import y.d.y_2;

public class Cell {
	protected x nodes = new x();
	protected final double centerY;
	protected final double centerX;
	protected final double width;
	protected final double height;

	public Cell(double centerX, double centerY, double width, double height) {
		this.width = width;
		this.centerY = centerY;
		this.centerX = centerX;
		this.height = height;
	}

	public void addNode2(y_2 node) {
		nodes.add(node);
	}

	public void removeNode2(y_2 node) {
		nodes.remove(node);
	}

	public x getNodes() {
		return nodes;
	}

	/**
	 * With centerX 10 and width 4, the cell spans 8 to 12.
	 */
	public double getMaxX() {
		return centerX + width / 2.0D;
	}

	public double getMaxY() {
		return centerY + height / 2.0D;
	}

	public double getMinX() {
		return centerX - width / 2.0D;
	}

	public double getMinY() {
		return centerY - height / 2.0D;
	}

	public double getCenterY() {
		return centerY;
	}

	public double getCenterX() {
		return centerX;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public int getNodeCount() {
		return nodes.size();
	}
}
