/*
 * Collects the cells of a selection once, in order and without repeats, for undoable events. The
 * model is read from the first cell's grid, so it is null when there are no cells or when that
 * cell has no grid.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the undoable operations on the cells of a selection; the model is the first cell's.
 */
abstract class CellsOp extends LayeringEvent {

  protected final List<Cell> cells = new ArrayList<Cell>();

  /**
   * Items of the selection that are not cells are left out.
   */
  protected CellsOp(Collection selection) {
    if (selection != null)
      for (Iterator i = selection.iterator(); i.hasNext();) {
        Object o = i.next();
        // Repeats are found through contains, which compares with equals and scans the whole list
        // for each item.
        if (o instanceof Cell && !cells.contains(o)) cells.add((Cell) o);
      }
  }

  @Override
  public boolean canUndo() {
    return true;
  }

  @Override
  public LayeringModel getModel() {
    if (cells.isEmpty() || cells.get(0).getGrid() == null) return null;
    return cells.get(0).getGrid().getModel();
  }
}
