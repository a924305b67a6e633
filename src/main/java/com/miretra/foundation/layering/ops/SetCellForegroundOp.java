/*
 * Sets one cell's foreground colour through CellPropertyOp's apply hook; the value, null included,
 * is passed on unchanged.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

import java.awt.Color;

/**
 * Sets the text colour of a cell.
 */
public class SetCellForegroundOp extends CellPropertyOp {

  private final Color value;

  public SetCellForegroundOp(Cell cell, Color value) {
    super(cell);
    this.value = value;
  }

  @Override
  protected void apply() {
    cell.setForeground(value);
  }
}
