/*
 * Keeps a rectangular array of equal cells, indexed cells[row][col], whose minimum corner is
 * originX/originY. The first lookup creates one cell centred on the requested point. Later lookups
 * turn a coordinate into a column and row relative to the origin and grow the array on any side
 * the index falls outside. Growing left or down shifts existing cells to higher indices and moves
 * the origin, so indices computed before then go stale. Subclasses pick the cell type through
 * createCell and the target cells through addNode and removeNode.
 */
package spatial.grid;

import java.util.ArrayList;
import java.util.List;

import layout.sequence.as;
import layout.sequence.bh;
import y.d.ab;
import y.d.y_2;

/**
 * Grid of equally sized cells that grows on demand to cover requested coordinates.
 */
public abstract class Grid {
	protected double originX;
	protected double originY;
	/**
	 * Starts empty; getCellAt checks for length 0 to decide to build the first cell.
	 */
	protected Cell[][] cells = new Cell[0][0];
	private int cellCount;
	protected double cellWidth;
	protected double cellHeight;
	public static int abortFlag = 0;

	protected Grid(double cellWidth, double cellHeight) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	public void clear() {
		originX = 0.0D;
		originY = 0.0D;
		cells = new Cell[0][0];
		cellCount = 0;
	}

	/**
	 * With 10 by 10 cells, a first call at (25, 25) makes one cell spanning 20 to 30 and sets the
	 * origin to (20, 20). A later call at (5, 25) gives column floor(-15 / 10) = -2, so getCell
	 * adds two columns on the left.
	 */
	public Cell getCellAt(double x, double y) {
		if (cells.length == 0) {
			cells = new Cell[1][1];
			cells[0][0] = createCell(x, y);
			// The count must be set first, because updateOrigin returns early while cellCount is
			// 0.
			updateCount();
			updateOrigin();
			return cells[0][0];
		} else {
			int col = toColumn(x);
			int row = toRow(y);
			return getCell(col, row);
		}
	}

	/**
	 * Appends rows until index row is the last one. New cells reuse the x centres of row 0 so the
	 * columns stay aligned.
	 */
	private void expandRowsUp(int row) {
		int cellCols = cells[0].length;
		Cell[][] newCells = new Cell[row + 1][cellCols];
		System.arraycopy(cells, 0, newCells, 0, cells.length);

		for (int i = cells.length; i < newCells.length; i++) {
			double y = i * cellHeight + originY + cellHeight / 2.0D;
			Cell[] newLine = newCells[i];

			if (Grid.abortFlag != 0) {
				return;
			}

			for (int k = 0; k < cellCols; k++) {
				newLine[k] = createCell(cells[0][k].getCenterX(), y);

				if (Grid.abortFlag != 0) {
					break;
				}
			}

			if (Grid.abortFlag != 0) {
				break;
			}
		}

		cells = newCells;
		updateCount();
	}

	private void expandRowsDown(int row) {
		int cellRows = cells.length;
		// row is negative, so the array gains -row rows and old row 0 lands at index -row.
		int offsetRow = cellRows - row;
		int numCols = cells[0].length;
		Cell[][] newCells = new Cell[offsetRow][numCols];
		System.arraycopy(cells, 0, newCells, offsetRow - cellRows, cells.length);

		// i walks the new rows from -1 down to row, and i - row is its array index: for row -2, i
		// = -1 goes to index 1 and i = -2 to index 0. Centres use the old origin, so updateOrigin
		// must run only after the swap.
		for (int i = -1; i >= row; i--) {
			Cell[] newLine = newCells[i - row];
			double y = i * cellHeight + originY + cellHeight / 2.0D;

			if (Grid.abortFlag != 0) {
				return;
			}

			for (int k = 0; k < numCols; k++) {
				newLine[k] = createCell(cells[0][k].getCenterX(), y);

				if (Grid.abortFlag != 0) {
					break;
				}
			}

			if (Grid.abortFlag != 0) {
				break;
			}
		}

		cells = newCells;
		updateOrigin();
		updateCount();
	}

	/**
	 * Widens every row to col + 1 columns; each new cell copies its y centre from the row's first
	 * existing cell.
	 */
	private void expandColumnsRight(int col) {
		int cellColumns = col + 1;
		int rowCount = cells.length;
		Cell[][] newCells = new Cell[rowCount][cellColumns];

		for (int i = 0; i < rowCount; i++) {
			Cell[] oldLine = cells[i];
			Cell[] newLine = newCells[i];
			System.arraycopy(oldLine, 0, newLine, 0, oldLine.length);
			double y = oldLine[0].getCenterY();

			if (Grid.abortFlag != 0) {
				return;
			}

			for (int k = oldLine.length; k < newLine.length; k++) {
				double x = k * cellWidth + originX + cellWidth / 2.0D;
				newLine[k] = createCell(x, y);

				if (Grid.abortFlag != 0) {
					break;
				}
			}

			if (Grid.abortFlag != 0) {
				break;
			}
		}

		cells = newCells;
		updateCount();
	}

	private void expandColumnsLeft(int column) {
		int cellColumns = cells[0].length;
		// column is negative, so each row gains -column cells in front and old entries shift right
		// by that amount. New cell k goes to index k - column.
		int offsetCol = cellColumns - column;
		int rowCount = cells.length;
		Cell[][] newCells = new Cell[rowCount][offsetCol];

		for (int i = 0; i < rowCount; i++) {
			Cell[] oldLine = cells[i];
			Cell[] newLine = newCells[i];
			System.arraycopy(oldLine, 0, newLine, offsetCol - cellColumns,
					oldLine.length);

			double y = oldLine[0].getCenterY();

			if (Grid.abortFlag != 0) {
				return;
			}

			for (int k = -1; k >= column; k--) {
				double x = k * cellWidth + originX + cellWidth / 2.0D;
				newLine[k - column] = createCell(x, y);

				if (Grid.abortFlag != 0) {
					break;
				}
			}

			if (Grid.abortFlag != 0) {
				break;
			}
		}

		cells = newCells;
		updateOrigin();
		updateCount();
	}

	private void updateCount() {
		if (cells.length == 0) {
			this.cellCount = 0;
		} else {
			this.cellCount = (cells.length * cells[0].length);
		}
	}

	// Negative offsets are floored so they map to negative indices.
	int toIndex(double coord, double dim) {
		double temp = coord / dim;
		int result;

		if (temp < 0.0D) {
			result = (int) Math.floor(temp);

			if (Grid.abortFlag == 0) {
				return result;
			}
		}

		result = (int) temp;
		return result;
	}

	private void updateOrigin() {
		if (cellCount == 0) {
			return;
		}
		originX = cells[0][0].getMinX();
		originY = cells[0][0].getMinY();
	}

	protected Cell createCell(double x, double y) {
		return new Cell(x, y, cellWidth, cellHeight);
	}

	public int getCellCount() {
		return cellCount;
	}

	public Cell[][] getCells() {
		return cells;
	}

	public void addGraph(bh graph) {
		y.d.e nc = graph.b();
		while (nc.do_()) {
			y_2 node = nc.c();
			addNode(node, graph.j(node));
			nc.if_();

			if (Grid.abortFlag != 0) {
				break;
			}
		}
	}

	public abstract void addNode(y_2 node, as layout);

	public abstract void removeNode(y_2 node, as layout);

	/**
	 * Left and down growth run first and reset the index to 0, since they shift existing cells.
	 * Right and up growth then use the unchanged index.
	 */
	protected Cell getCell(int col, int row) {
		if (col < 0) {
			expandColumnsLeft(col);
			col = 0;
		}

		if (row < 0) {
			expandRowsDown(row);
			row = 0;
		}

		if (col >= cells[0].length) {
			expandColumnsRight(col);
		}

		if (row >= cells.length) {
			expandRowsUp(row);
		}

		return cells[row][col];
	}

	protected int toColumn(double x) {
		return toIndex(x - originX, cellWidth);
	}

	protected int toRow(double y) {
		return toIndex(y - originY, cellHeight);
	}

	// Occupied cells other than the given cell and its direct neighbours.
	public List getNearbyCells(Cell cell) {
		List nearby = new ArrayList(Math.max(1, cellCount - 4));

		for (int i = 0; i < cells.length; i++) {
			Cell[] newLine = cells[i];

			for (int l = 0; l < newLine.length; l++) {
				Cell nbr = newLine[l];

				if (nbr.getNodeCount() != 0) {
					// A cell counts only if its centre is more than one cell width away in x or
					// more than one cell height away in y.
					if ((nbr != cell)
							&& (!(Math.abs(nbr.getCenterX() - cell.getCenterX()) <= cellWidth) || !(Math
									.abs(nbr.getCenterY() - cell.getCenterY()) <= cellHeight))) {
						nearby.add(nbr);
					}
				}

				if (Grid.abortFlag != 0)
					break;
			}

			if (Grid.abortFlag != 0) {
				break;
			}
		}

		return nearby;
	}

	/**
	 * Returns up to eight surrounding cells, row by row, dropping indices outside the array;
	 * unlike getCell, it never grows the grid.
	 */
	public List getNeighbourCells(Cell cell) {
		int col = toColumn(cell.getCenterX());
		int row = toRow(cell.getCenterY());
		ArrayList neighbourCells = new ArrayList(8);
		addCellIfPresent(neighbourCells, col - 1, row - 1);
		addCellIfPresent(neighbourCells, col, row - 1);
		addCellIfPresent(neighbourCells, col + 1, row - 1);
		addCellIfPresent(neighbourCells, col - 1, row);
		addCellIfPresent(neighbourCells, col + 1, row);
		addCellIfPresent(neighbourCells, col - 1, row + 1);
		addCellIfPresent(neighbourCells, col, row + 1);
		addCellIfPresent(neighbourCells, col + 1, row + 1);

		if (Grid.abortFlag != 0) {
			ab.do_ = !ab.do_;
		}

		return neighbourCells;
	}

	private void addCellIfPresent(List neighbourCells, int col, int row) {
		if (col < 0) {
			return;
		}
		if (col >= cells[0].length) {
			return;
		}
		if (row < 0) {
			return;
		}
		if (row >= cells.length) {
			return;
		}
		neighbourCells.add(cells[row][col]);
	}
}
