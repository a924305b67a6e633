/*
 * Marks every selected cell as excluded; protected cells are not skipped here, unlike in
 * DeleteContentsOp.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;

import com.miretra.foundation.layering.Cell;

/**
 * Leaves the items of the selected cells out of the checks of their diagram.
 */
public class ExcludeOp extends CellsEdit {

  public ExcludeOp(Collection selection) {
    super(selection);
  }

  @Override
  public void applyChanges() {
    for (Cell c : cells)
      c.setExcluded(true);
  }
}
