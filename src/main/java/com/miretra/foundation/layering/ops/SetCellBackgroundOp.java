/*
 * Sets one cell's background colour through CellPropertyOp's apply hook; the value, null included,
 * is passed on unchanged.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

import java.awt.Color;

/**
 * Sets the background colour of a cell.
 */
public class SetCellBackgroundOp extends CellPropertyOp {

  private final Color value;

  public SetCellBackgroundOp(Cell cell, Color value) {
    super(cell);
    this.value = value;
  }

  @Override
  protected void apply() {
    cell.setColor(value);
  }
}
