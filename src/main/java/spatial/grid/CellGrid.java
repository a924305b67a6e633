/*
 * Places each node into the statistics cell under its centre point. The centre is do_() plus half
 * of if_(), and a() plus half of for_(). Removal uses the same formula, so the layout values must
 * be unchanged since the add.
 */
package spatial.grid;

import layout.sequence.as;
import y.d.y_2;

public class CellGrid extends Grid {
	public CellGrid(double gridWidth, double gridHeight) {
		super(gridWidth, gridHeight);
	}

	public void addNode(y_2 node, as layout) {
		addNodeAt(node, layout.do_() + layout.if_() / 2.0D,
				layout.a() + layout.for_() / 2.0D);
	}

	public void removeNode(y_2 node, as layout) {
		removeNodeAt(node, layout.do_() + layout.if_() / 2.0D,
				layout.a() + layout.for_() / 2.0D);
	}

	public void removeNodeAt(y_2 node, double x, double y) {
		getStatCell(x, y).removeNode3(node, x, y);
	}

	public void addNodeAt(y_2 node, double x, double y) {
		getStatCell(x, y).addNode3(node, x, y);
	}

	public StatCell getStatCell(double x, double y) {
		return (StatCell)getCellAt(x, y);
	}

	/**
	 * This override makes getCellAt build StatCell objects, which the cast in getStatCell relies
	 * on.
	 */
	protected Cell createCell(double x, double y) {
		return new StatCell(x, y, cellWidth, cellHeight);
	}
}
