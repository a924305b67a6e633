package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

/**
 * Sets who may depend on a cell: "public", "protected" or "private".
 */
public class SetCellVisibilityOp extends CellPropertyOp {

  private final String value;

  public SetCellVisibilityOp(Cell cell, String value) {
    super(cell);
    this.value = value;
  }

  @Override
  protected void apply() {
    cell.setVisibility(value);
  }
}
