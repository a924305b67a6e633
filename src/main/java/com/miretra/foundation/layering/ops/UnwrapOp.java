package com.miretra.foundation.layering.ops;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;

/**
 * Unwraps the selected compound cells: the layers nested in each take its place in its grid, and
 * the cell itself goes.
 */
public class UnwrapOp extends CellsEdit {

  /**
   * Throws IllegalArgumentException when nothing selected can be unwrapped.
   */
  public UnwrapOp(Collection selection) {
    super(selection);
    if (getError() != null) throw new IllegalArgumentException(getError());
  }

  /**
   * Why the selection cannot be unwrapped, or null.
   */
  public String getError() {
    if (cells.isEmpty()) return "No cells selected";
    for (Cell c : cells) {
      if (!c.hasChildren()) return "Cell '" + c.getDisplayName() + "' holds nothing to unwrap";
      if (c.isProtected()) return "Cell '" + c.getDisplayName() + "' is protected";
    }
    return null;
  }

  @Override
  public void applyChanges() {
    for (Cell cell : cells) {
      Layer layer = cell.getLayer();
      Grid grid = layer.getGrid();
      int at = layer.getIndex();
      Grid nested = cell.getChildGrid();
      List<Layer> inner = new ArrayList<Layer>();
      for (int r = 0; r < nested.getLayerCount(); r++)
        inner.add(nested.getLayer(r));
      // The cell's own layer keeps the first nested layer's cells in the cell's place; the other
      // nested layers become new layers right below it.
      int position = cell.getPosition();
      layer.removeCell(cell);
      for (int r = 0; r < inner.size(); r++) {
        Layer target = r == 0 ? layer : grid.insertLayer(at + r);
        Layer from = inner.get(r);
        List<Cell> moved = new ArrayList<Cell>();
        for (int c = 0; c < from.getCellCount(); c++)
          moved.add(from.getCell(c));
        for (Cell m : moved)
          target.insertCell(r == 0 ? position++ : target.getCellCount(), m);
      }
      cell.detach();
      if (layer.getCellCount() == 0) grid.removeLayer(layer);
    }
  }
}
