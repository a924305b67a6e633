/*
 * Flattens each selected cell by repeatedly unwrapping any direct child that itself holds cells,
 * until none remain. validate fails when there is nothing to flatten anywhere in the selection,
 * and execute runs validate first.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

import java.util.Collection;
import java.util.Iterator;

/**
 * Flattens compound cells: every cell nested at any depth below a selected cell becomes a direct
 * child of it, the compound cells in between being unwrapped in turn.
 */
public class FlattenOp extends CellsOp {

  public FlattenOp(Collection selection) {
    super(selection);
  }

  @Override
  public String validate() {
    if (cells.isEmpty()) return "No cells selected";
    // A single selected cell with a compound direct child is enough for the whole op to be valid.
    for (Cell c : cells)
      if (nestedCompound(c) != null) return null;
    return "Nothing to flatten";
  }

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    for (Cell cell : cells) {
      // nestedCompound is queried again after every unwrap, so the loop ends only once no direct
      // child of the cell holds children.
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
    // Only the grid's direct cells are scanned (getCells(false)), and the first one found that has
    // children is returned.
    for (Iterator i = cell.getChildGrid().getCells(false).iterator(); i.hasNext();) {
      Cell c = (Cell) i.next();
      if (c.hasChildren()) return c;
    }
    return null;
  }
}
