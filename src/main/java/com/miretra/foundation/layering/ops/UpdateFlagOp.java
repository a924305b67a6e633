/*
 * Marks cells as discarded. applyChanges walks the entries built by PathList and sets the discard
 * flag on each cell whose pathOf matches path. It does nothing when entries is null.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

import java.util.Collection;

/**
 * Purpose  : An atomic operation that updates the discard flag on an element.
 */

public class UpdateFlagOp extends PathList {

  public UpdateFlagOp(Collection items) {
    super(items);
  }

  public UpdateFlagOp(Object[] items) {
    super(items);
  }

  public UpdateFlagOp(Cell element) {
    // A single cell is wrapped in a one-element array and handled like any other item list.
    super(new Cell[] { element });
  }

  @Override
  public void applyChanges() {
    if (entries == null)
      return;

    for (Cell el : (Collection<Cell>) entries.values()) {
      if (pathOf(el, null).equals(path)) {
        el.setDiscarded(true);
      }
    }
  }

}
