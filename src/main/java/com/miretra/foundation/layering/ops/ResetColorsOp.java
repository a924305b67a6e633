/*
 * Clears both the background and the foreground colour of every selected cell, protected ones
 * included, by setting each to null.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

import java.util.Collection;

/**
 * Resets the colours of the selected cells: each gets its base background colour back, and the
 * foreground it inherits.
 */
public class ResetColorsOp extends CellsEdit {

  public ResetColorsOp(Collection selection) {
    super(selection);
  }

  @Override
  public void applyChanges() {
    for (Cell cell : cells) {
      // Null is the value that clears the cell's own setting.
      cell.setColor(null);
      cell.setForeground(null);
    }
  }
}
