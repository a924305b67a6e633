/*
 * Sets one cell's illegal flag from a string through CellPropertyOp's apply hook.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

/**
 * Marks a cell as one that nothing may depend on ("true"), or not.
 */
public class SetCellIllegalOp extends CellPropertyOp {

  private final String value;

  public SetCellIllegalOp(Cell cell, String value) {
    super(cell);
    this.value = value;
  }

  @Override
  protected void apply() {
    // Only "true", ignoring case, sets the flag; null or any other text clears it.
    cell.setIllegal(Boolean.parseBoolean(value));
  }
}
