/*
 * Recorded-edit form of unwrapping: the constructor refuses a selection that cannot be unwrapped,
 * and applyChanges hands each cell to UnwrapCellsOp.unwrap.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;

import com.miretra.foundation.layering.Cell;

/**
 * Unwraps the selected compound cells: the layers nested in each take its place in its grid, and
 * the cell itself goes.
 */
public class UnwrapOp extends CellsEdit {

  /**
   * Throws IllegalArgumentException when nothing selected can be unwrapped.
   */
  public UnwrapOp(Collection selection) {
    super(selection);
    if (getError() != null) throw new IllegalArgumentException(getError());
  }

  /**
   * Why the selection cannot be unwrapped, or null.
   */
  public String getError() {
    // Same rules as UnwrapCellsOp.validate: a non-empty selection whose every cell has something
    // nested and is not protected.
    if (cells.isEmpty()) return "No cells selected";
    for (Cell c : cells) {
      if (!c.hasChildren()) return "Cell '" + c.getDisplayName() + "' holds nothing to unwrap";
      if (c.isProtected()) return "Cell '" + c.getDisplayName() + "' is protected";
    }
    return null;
  }

  @Override
  public void applyChanges() {
    // The first moved cell that unwrap returns is not kept here.
    for (Cell cell : cells)
      UnwrapCellsOp.unwrap(cell);
  }
}
