/*
 * Sets one cell's drill flag from a string through CellPropertyOp's apply hook.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

/**
 * Sets whether a cell can be drilled into ("true" or "false").
 */
public class SetCellDrillOp extends CellPropertyOp {

  private final String value;

  public SetCellDrillOp(Cell cell, String value) {
    super(cell);
    this.value = value;
  }

  @Override
  protected void apply() {
    // parseBoolean gives true only for "true" in any case; null and any other text give false.
    cell.setDrillEnabled(Boolean.parseBoolean(value));
  }
}
