/*
 * Sorts a selection once when built into its cells, in order and with duplicates kept, and its
 * other non-null items. The model is the owning model of the first cell that sits in a grid. The
 * edit applies only with at least one cell, targets the first cell, and counts as creating unless
 * a subclass says otherwise.
 */
package com.miretra.foundation.layering.ops;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;

/**
 * Base of the edits on the cells of a selection; other selected items are kept apart.
 */
abstract class CellsEdit extends LayeringEdit {

  protected final List<Cell> cells = new ArrayList<Cell>();
  protected final List others = new ArrayList();
  private final Model model;

  protected CellsEdit(Collection selection) {
    Model m = null;
    if (selection != null)
      for (Iterator i = selection.iterator(); i.hasNext();) {
        Object o = i.next();
        if (o instanceof Cell) {
          Cell c = (Cell) o;
          cells.add(c);
          if (m == null && c.getGrid() != null) m = c.getGrid().getOwningModel();
        } else if (o != null) {
          others.add(o);
        }
      }
    this.model = m;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public boolean canApply() {
    return !cells.isEmpty();
  }

  @Override
  public Model getModel() {
    return model;
  }

  @Override
  public LayeringElement getTargetElement() {
    return cells.isEmpty() ? null : cells.get(0);
  }
}
