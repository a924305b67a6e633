/*
 * Undoable grid event that turns layers into columns: execute validates, reads every layer's cells
 * into lists, appends one new layer per column index with the cells at that index, then removes
 * the old layers.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Transposes a grid: the n-th cells of the layers (counted from the left) make the n-th new layer,
 * so that layers become columns and columns layers.
 */
public class TransposeOp extends LayeringEvent {

  protected final Grid grid;

  public TransposeOp(Grid grid) {
    this.grid = grid;
  }

  @Override
  public String validate() {
    if (grid == null || grid.getLayerCount() == 0) return "Nothing to transpose";
    if (grid.getModel() != null && grid.getModel().isLocked()) return "The diagram is locked";
    return null;
  }

  @Override
  public boolean canUndo() {
    return true;
  }

  @Override
  public LayeringModel getModel() {
    return grid != null ? grid.getModel() : null;
  }

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    // All layers and cells are read before any layer is added, so the layers grid.addLayer appends
    // are never read as input.
    List<Layer> old = new ArrayList<Layer>();
    List<List<Cell>> rows = new ArrayList<List<Cell>>();
    int width = 0;
    for (int r = 0; r < grid.getLayerCount(); r++) {
      Layer layer = grid.getLayer(r);
      List<Cell> row = new ArrayList<Cell>();
      for (int c = 0; c < layer.getCellCount(); c++)
        row.add(layer.getCell(c));
      old.add(layer);
      rows.add(row);
      width = Math.max(width, row.size());
    }
    // Width is the longest layer, and a shorter layer gives no cell to later columns: layers
    // [A,B,C] and [D] become [A,D], [B], [C].
    for (int c = 0; c < width; c++) {
      Layer layer = grid.addLayer();
      for (List<Cell> row : rows)
        if (c < row.size()) layer.insertCell(layer.getCellCount(), row.get(c));
    }
    // Old layers are removed only after the new ones are filled, using the list kept earlier.
    for (Layer layer : old)
      grid.removeLayer(layer);
    return null;
  }
}
