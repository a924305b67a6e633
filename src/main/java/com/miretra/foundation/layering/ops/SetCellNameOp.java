/*
 * Renames one cell through CellPropertyOp's apply hook, passing the value on as given.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

/**
 * Renames a cell.
 */
public class SetCellNameOp extends CellPropertyOp {

  private final String value;

  public SetCellNameOp(Cell cell, String value) {
    super(cell);
    this.value = value;
  }

  @Override
  protected void apply() {
    cell.setName(value);
  }
}
