/*
 * Sets one cell's description through CellPropertyOp's apply hook; the value, null included, is
 * passed on unchanged.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

/**
 * Sets the description of a cell.
 */
public class SetCellDescriptionOp extends CellPropertyOp {

  private final String value;

  public SetCellDescriptionOp(Cell cell, String value) {
    super(cell);
    this.value = value;
  }

  @Override
  protected void apply() {
    cell.setDescription(value);
  }
}
