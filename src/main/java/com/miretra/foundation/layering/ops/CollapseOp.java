/*
 * Calls collapse on each selected cell in selection order. The edit is not creating, asks for no
 * refresh, and applies only when the selection held at least one cell.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;

import com.miretra.foundation.layering.Cell;

/**
 * Collapses the selected cells and every cell nested in them.
 */
public class CollapseOp extends CellsEdit {

  public CollapseOp(Collection selection) {
    super(selection);
  }

  /**
   * Collapsing only changes what is shown, so it is not a change to the diagram.
   */
  @Override
  public boolean isCreating() {
    return false;
  }

  @Override
  public boolean needsRefresh() {
    return false;
  }

  @Override
  public void applyChanges() {
    for (Cell c : cells)
      c.collapse();
  }
}
