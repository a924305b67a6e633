/*
 * Walks the items kept by the base delete op and deletes each cell that is not protected, through
 * the base op's deleteCell. The run always reports no error.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;
import java.util.Iterator;

import com.miretra.foundation.layering.Cell;

/**
 * Deletes the selected cells (protected ones are kept), with the associations other cells hold
 * to them; other selected items are left alone.
 */
public class DeleteCellsOp extends DeleteOp {

  public DeleteCellsOp(Collection selection) {
    super(selection);
  }

  @Override
  public String execute() {
    for (Iterator it = items.iterator(); it.hasNext();) {
      Object item = it.next();
      // Non-cell items and protected cells are passed over without an error.
      if (item instanceof Cell && !((Cell) item).isProtected())
        deleteCell((Cell) item);
    }
    return null;
  }
}
