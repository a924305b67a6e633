/*
 * Recorded edit that wraps the selection through a WrapCellsOp built once in the constructor:
 * getError and canApply use its validate, applyChanges its execute.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;

import com.miretra.foundation.layering.Model;

/**
 * Wraps the selected cells (of one grid) into a new compound cell; see {@link WrapCellsOp}.
 */
public class WrapOp extends CellsEdit {

  private final WrapCellsOp wrap;

  /**
   * Throws IllegalArgumentException when the cells lie in different grids.
   */
  public WrapOp(Collection selection) {
    super(selection);
    wrap = new WrapCellsOp(cells.toArray());
  }

  /**
   * Why the selection cannot be wrapped, or null.
   */
  public String getError() {
    return wrap.validate();
  }

  @Override
  public boolean canApply() {
    return getError() == null;
  }

  @Override
  public void applyChanges() {
    // The message execute returns is dropped; canApply is what rejects a bad selection.
    wrap.execute();
  }
}
