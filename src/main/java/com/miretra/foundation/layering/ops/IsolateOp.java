package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Isolates cells: each selected cell that shares its layer with other cells gets a layer of its
 * own, put right above the layer it leaves.
 */
public class IsolateOp extends LayeringEvent {

  protected final List<Cell> cells = new ArrayList<Cell>();

  /**
   * Items of the selection that are not cells are left out.
   */
  public IsolateOp(Collection selection) {
    if (selection != null)
      for (Iterator i = selection.iterator(); i.hasNext();) {
        Object o = i.next();
        if (o instanceof Cell && !cells.contains(o)) cells.add((Cell) o);
      }
  }

  @Override
  public String validate() {
    if (cells.isEmpty()) return "No cells selected";
    for (Cell c : cells)
      if (c.getLayer() != null && c.getLayer().getCellCount() > 1) return null;
    return "The selected cells are alone in their layers already";
  }

  @Override
  public boolean canUndo() {
    return true;
  }

  @Override
  public LayeringModel getModel() {
    if (cells.isEmpty() || cells.get(0).getGrid() == null) return null;
    return cells.get(0).getGrid().getModel();
  }

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    for (Cell cell : cells) {
      Layer layer = cell.getLayer();
      if (layer == null || layer.getCellCount() <= 1) continue;
      Layer own = layer.getGrid().insertLayer(layer.getIndex());
      own.insertCell(0, cell);
    }
    return null;
  }
}
