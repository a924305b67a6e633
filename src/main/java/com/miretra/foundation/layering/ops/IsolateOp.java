/*
 * Moves each selected cell that shares its layer into a new layer created at the old layer's index
 * in the same grid. validate passes when at least one selected cell has company in its layer.
 * Cells that are already alone, or that belong to no layer, are skipped.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Layer;

import java.util.Collection;

/**
 * Isolates cells: each selected cell that shares its layer with other cells gets a layer of its
 * own, put right above the layer it leaves.
 */
public class IsolateOp extends CellsOp {

  public IsolateOp(Collection selection) {
    super(selection);
  }

  @Override
  public String validate() {
    if (cells.isEmpty()) return "No cells selected";
    for (Cell c : cells)
      if (c.getLayer() != null && c.getLayer().getCellCount() > 1) return null;
    return "The selected cells are alone in their layers already";
  }

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    for (Cell cell : cells) {
      Layer layer = cell.getLayer();
      // The layer count is read again for each cell because earlier iterations may already have
      // moved cells out of this layer.
      if (layer == null || layer.getCellCount() <= 1) continue;
      // The new layer takes the old layer's current index in the same grid.
      Layer own = layer.getGrid().insertLayer(layer.getIndex());
      // The cell is placed first in its new layer, which holds nothing else.
      own.insertCell(0, cell);
    }
    return null;
  }
}
