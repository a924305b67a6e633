/*
 * Scans the given items once when built and keeps only the cells. They go into a map by id in
 * insertion order, the first cell becomes the selected one, and the model is the owning model of
 * the first cell that sits in a grid. The edit can apply only when at least one cell was found.
 */
package com.miretra.foundation.layering.ops;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;

/**
 * Base of the edits on a set of cells: the cells of the given items by id, in the order given,
 * the first of them being the selected cell. Other items are left out.
 */
public abstract class CellSetEdit extends LayeringEdit {

  /** The cells of the edit by id; null when the items held no cell. */
  protected Map<Long, Cell> cellMap = null;

  /** The first cell of the items, or null. */
  protected Cell selectedCell = null;

  private final Model model;

  protected CellSetEdit(Collection items) {
    Model m = null;
    if (items != null)
      for (Iterator i = items.iterator(); i.hasNext();) {
        Object o = i.next();
        if (!(o instanceof Cell)) continue;
        Cell c = (Cell) o;
        // The map is made only when the first cell is met, so it stays null when there are no
        // cells, which is what canApply tests.
        if (cellMap == null) {
          cellMap = new LinkedHashMap<Long, Cell>();
          selectedCell = c;
        }
        // Two cells with the same id keep the first one's position but hold the later cell, since
        // put replaces the value without moving the entry.
        cellMap.put(c.getId(), c);
        // Cells with no grid are skipped when finding the model, so a later cell can supply it.
        if (m == null && c.getGrid() != null) m = c.getGrid().getOwningModel();
      }
    this.model = m;
  }

  @Override
  public boolean canApply() {
    return cellMap != null;
  }

  @Override
  public Model getModel() {
    return model;
  }

  @Override
  public LayeringElement getTargetElement() {
    return selectedCell;
  }
}
