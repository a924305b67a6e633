/*
 * Cell operation that dissolves each selected compound cell into its grid: execute checks that
 * every cell has something nested and is not protected, then unwraps each in selection order and
 * keeps the first cell moved out as the target.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeredObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Unwraps compound cells, the reverse of {@link WrapCellsOp}: the layers nested in each cell take
 * its place in its grid, and the cell itself goes.
 */
public class UnwrapCellsOp extends CellsOp {

  /**
   * Set by the first unwrap that moves a cell and never reset, so it stays null when every nested
   * grid was empty.
   */
  private Cell first = null;

  public UnwrapCellsOp(Collection selection) {
    super(selection);
  }

  @Override
  public String validate() {
    if (cells.isEmpty()) return "No cells selected";
    for (Cell c : cells) {
      if (!c.hasChildren()) return "Cell '" + c.getDisplayName() + "' holds nothing to unwrap";
      if (c.isProtected()) return "Cell '" + c.getDisplayName() + "' is protected";
    }
    return null;
  }

  /**
   * The first cell taken out of an unwrapped cell.
   */
  @Override
  public LayeredObject getTarget() {
    return first;
  }

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    for (Cell cell : cells) {
      Cell moved = unwrap(cell);
      if (first == null) first = moved;
    }
    return null;
  }

  /**
   * Puts the layers nested in the cell in its place: the cell's own layer keeps the first nested
   * layer's cells where the cell was, the other nested layers become new layers right below it.
   * Returns the first cell moved out, or null.
   */
  static Cell unwrap(Cell cell) {
    Layer layer = cell.getLayer();
    Grid grid = layer.getGrid();
    int at = layer.getIndex();
    Grid nested = cell.getChildGrid();
    List<Layer> inner = new ArrayList<Layer>();
    for (int r = 0; r < nested.getLayerCount(); r++)
      inner.add(nested.getLayer(r));
    // Read before removeCell, while the cell still sits in the layer; the first nested layer's
    // cells are inserted from there on.
    int position = cell.getPosition();
    layer.removeCell(cell);
    Cell first = null;
    for (int r = 0; r < inner.size(); r++) {
      // Example: a cell at position 2 of the layer at index 3 holding layers [P,Q] and [R] leaves
      // P and Q at positions 2 and 3 of that layer, and R in a new layer inserted at index 4.
      Layer target = r == 0 ? layer : grid.insertLayer(at + r);
      Layer from = inner.get(r);
      List<Cell> moved = new ArrayList<Cell>();
      for (int c = 0; c < from.getCellCount(); c++)
        moved.add(from.getCell(c));
      for (Cell m : moved) {
        target.insertCell(r == 0 ? position++ : target.getCellCount(), m);
        if (first == null) first = m;
      }
    }
    cell.detach();
    // The cell's own layer is dropped when it ends up empty, as when the cell was alone there and
    // the first nested layer had no cells.
    if (layer.getCellCount() == 0) grid.removeLayer(layer);
    return first;
  }
}
