package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Flattens compound cells: every cell nested at any depth below a selected cell becomes a direct
 * child of it, the compound cells in between being unwrapped in turn.
 */
public class FlattenOp extends LayeringEvent {

  protected final List<Cell> cells = new ArrayList<Cell>();

  /**
   * Items of the selection that are not cells are left out.
   */
  public FlattenOp(Collection selection) {
    if (selection != null)
      for (Iterator i = selection.iterator(); i.hasNext();) {
        Object o = i.next();
        if (o instanceof Cell && !cells.contains(o)) cells.add((Cell) o);
      }
  }

  @Override
  public String validate() {
    if (cells.isEmpty()) return "No cells selected";
    for (Cell c : cells)
      if (nestedCompound(c) != null) return null;
    return "Nothing to flatten";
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

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    for (Cell cell : cells) {
      for (Cell inner = nestedCompound(cell); inner != null; inner = nestedCompound(cell))
        UnwrapCellsOp.unwrap(inner);
    }
    return null;
  }

  /**
   * A direct child of the cell that holds cells itself, or null.
   */
  private static Cell nestedCompound(Cell cell) {
    if (!cell.hasChildren()) return null;
    for (Iterator i = cell.getChildGrid().getCells(false).iterator(); i.hasNext();) {
      Cell c = (Cell) i.next();
      if (c.hasChildren()) return c;
    }
    return null;
  }
}
