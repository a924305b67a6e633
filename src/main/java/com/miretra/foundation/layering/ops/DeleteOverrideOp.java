/*
 * Deletes overrides from two parts of the selection. Override objects picked directly are taken
 * off their source cell, and every selected cell is emptied of all the overrides it holds.
 * canApply allows the edit when there is at least one of either.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Override;

/**
 * Deletes the selected overrides, and every override held by the selected cells.
 */
public class DeleteOverrideOp extends CellsEdit {

  public DeleteOverrideOp(Collection selection) {
    super(selection);
  }

  /**
   * The annotation is written in full because the imported layering Override hides
   * java.lang.Override in this file.
   */
  @java.lang.Override
  public boolean canApply() {
    for (Object o : others)
      if (o instanceof Override) return true;
    for (Cell c : cells)
      if (c.getOverrideCount() > 0) return true;
    return false;
  }

  @java.lang.Override
  public void applyChanges() {
    for (Object o : others)
      if (o instanceof Override) ((Override) o).getSource().removeOverride((Override) o);
    // Always removes the override at index 0 until the count reaches zero, so no entry is skipped
    // as the list shrinks.
    for (Cell c : cells)
      while (c.getOverrideCount() > 0)
        c.removeOverride(c.getOverride(0));
  }
}
