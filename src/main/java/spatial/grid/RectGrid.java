/*
 * Records each node in every cell its rectangle overlaps, not just the cell under its centre. The
 * rectangle starts at do_()/a() and extends by if_()/for_().
 */
package spatial.grid;

import java.util.ArrayList;
import java.util.List;

import layout.sequence.as;
import y.d.y_2;

public class RectGrid extends Grid {
	public RectGrid(double gridWidth, double gridHeight) {
		super(gridWidth, gridHeight);
	}

	public void addNode(y_2 node, as layout) {
		for (Cell cell : (List<Cell>) getCellsInRect(
				layout.do_(), layout.a(), layout.if_(), layout
				.for_())) {
			cell.addNode2(node);

			if (Grid.abortFlag != 0) {
				break;
			}
		}
	}

	public void removeNode(y_2 node, as layout) {
		for (Cell cell : (List<Cell>) getCellsInRect(
				layout.do_(), layout.a(), layout.if_(), layout
				.for_())) {
			cell.removeNode2(node);

			if (Grid.abortFlag != 0) {
				break;
			}
		}
	}

	/**
	 * Both corners map to indices and both ends are inclusive. With 10-wide cells and origin 0, x
	 * 5 and w 20 give columns 0 to 2. getCell creates any missing cells.
	 */
	public List getCellsInRect(double x, double y, double w, double h) {
		int col1 = toColumn(x);
		int row1 = toRow(y);
		int col2 = toColumn(x + w);
		int row2 = toRow(y + h);
		List cells = new ArrayList();

		for (int i = row1; i <= row2; i++) {
			for (int k = col1; k <= col2; k++) {
				cells.add(getCell(k, i));

				if (Grid.abortFlag != 0) {
					break;
				}
			}

			if (Grid.abortFlag != 0) {
				break;
			}
		}

		return cells;
	}
}
