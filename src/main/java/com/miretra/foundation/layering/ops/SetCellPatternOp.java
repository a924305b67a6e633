/*
 * Replaces one cell's pattern text through CellPropertyOp's apply hook, passing the value on
 * unchanged and without parsing it.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

/**
 * Sets the pattern (comma separated wildcard patterns) by which items map to a cell.
 */
public class SetCellPatternOp extends CellPropertyOp {

  private final String value;

  public SetCellPatternOp(Cell cell, String value) {
    super(cell);
    this.value = value;
  }

  @Override
  protected void apply() {
    cell.setPatternText(value);
  }
}
