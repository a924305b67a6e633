/*
 * Moves one cell in a single execute call. It reads the cell's current row and picks the receiving
 * grid: the one createChildGrid gives for the target cell, or the owning model of the old grid. It
 * appends the cell to the chosen row or to a newly added one, drops the old row if the move left
 * it empty, and records the cell as an attachment. Confirmation is always asked, and the move is a
 * group operation only when a subclass says so.
 */
package com.miretra.foundation.layering.operations;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Row;

import java.util.ArrayList;

/**
 * The move of a cell of a diagram into the grid of a target cell, or to the top grid of its
 * diagram when the target is null. The cell joins the given row of that grid, or a new row at its
 * bottom when none is given; a row the move leaves empty is removed. Subclasses moving several
 * cells at once report themselves as group operations.
 */
public class MoveOperation {

	/** The cell moved. */
	protected final Cell movedCell;

	/** The cell whose grid receives the moved cell; null for the top grid of the diagram. */
	protected final Cell targetCell;

	/** The row of the receiving grid the cell joins; null for a new row at its bottom. */
	protected final Row targetRow;

	/**
	 * A raw list of the moved cells. Each run of execute adds to it, so running twice adds the
	 * cell twice.
	 */
	private final ArrayList attachments = new ArrayList();

	public MoveOperation(Cell movedCell, Cell targetCell, Row targetRow) {
		this.movedCell = movedCell;
		this.targetCell = targetCell;
		this.targetRow = targetRow;
	}

	/**
	 * Whether this operation moves several cells as one step.
	 */
	public boolean isGroupOperation() {
		return false;
	}

	/**
	 * Whether the user confirms the move before it runs.
	 */
	public boolean requiresConfirmation() {
		return true;
	}

	/**
	 * The items the move changed, for the views to show; filled as the move runs.
	 */
	public ArrayList getAttachments() {
		return attachments;
	}

	/**
	 * Moves the cell.
	 */
	public void execute() {
		// The old row is taken before the insert so it can be checked for emptiness afterwards.
		Row from = movedCell.getRow();
		Grid grid = targetCell != null ? targetCell.createChildGrid() : from.getGrid().getOwningModel();
		Row row = targetRow != null ? targetRow : grid.addRow();
		// Inserting at the row's cell count appends the cell at the right end.
		row.insertCell(row.getCellCount(), movedCell);
		// When the cell stays in its own row nothing is removed. Otherwise a row left with zero
		// cells is removed from its grid: moving the only cell of a row drops that row.
		if (from != row && from.getCellCount() == 0)
			from.getGrid().removeRow(from);
		attachments.add(movedCell);
	}
}
