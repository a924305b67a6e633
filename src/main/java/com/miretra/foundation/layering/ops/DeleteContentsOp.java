/*
 * Removes the child cells of every selected cell, using the cells list taken from the selection by
 * the CellsEdit base.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;

import com.miretra.foundation.layering.Cell;

/**
 * Deletes the cells nested in each selected cell, keeping the selected cells.
 */
public class DeleteContentsOp extends CellsEdit {

  public DeleteContentsOp(Collection selection) {
    super(selection);
  }

  @Override
  public void applyChanges() {
    // Protected cells are skipped without notice, so a selection made only of protected cells
    // changes nothing.
    for (Cell c : cells)
      if (!c.isProtected()) c.removeChildren();
  }
}
