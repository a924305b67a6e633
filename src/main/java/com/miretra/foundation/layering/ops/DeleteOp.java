/*
 * Deletes cells and associations that all belong to a single model. Each constructor passes its
 * items through resolveModel, which appends them to items, remembers the first cell and returns
 * the owning model. The collection constructor rejects items from different models. canDelete
 * refuses an empty selection or one holding a synthetic runtime association. applyChanges runs
 * execute, which deletes cells in selection order (clearing associations to them, detaching them
 * and dropping rows left empty) and removes non-synthetic associations.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Association;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.layering.Row;
import com.miretra.foundation.layering.runtime.RuntimeAssociation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Operation to delete items of a single model, including:
 *  <ul>
 *    <li>cells, together with the associations other cells hold to them</li>
 *    <li>rows that are left without cells</li>
 *    <li>associations</li>
 *  </ul>
 */

public class DeleteOp extends LayeringEdit {

  /**
   * Starts with no items, so canDelete is false and execute does no work.
   */
  public DeleteOp(Model model) {
    this.model = model;
  }

  public DeleteOp(Cell element) {
    model = resolveModel(element);
  }

  public DeleteOp(Association dep) {
    model = resolveModel(dep);
  }

  /**
   * A null collection gives a null model and no items. Examples: a cell of M then an association
   * of M gives M; cells of M and N throw; an unrecognised item after a cell resolves to null and
   * also throws, while one before the first cell passes because testModel is still null.
   */
  public DeleteOp(Collection items) {
    Model testModel = null;

    if (items != null)
      for (Object item : items) {
        Model it = resolveModel(item);
        if (testModel == null)
          testModel = it;
        else if (testModel != it)
          throw new IllegalArgumentException("Delete op cannot span multiple models");
      }

    model = testModel;
  }

  /**
   * Each call appends the item to items as a side effect. firstItem is the first Cell seen, not
   * the first item.
   */
  protected Model resolveModel(Object item) {
    if (item instanceof Cell) {
      Cell c = (Cell) item;
      items.add(c);

      if (firstItem == null)
        firstItem = c;

      // Follows cell, row and grid to the owning model; a null link along the way throws
      // NullPointerException.
      return c.getRow().getGrid().getOwningModel();
    }
    else if (item instanceof Association) {
      Association o = (Association) item;
      items.add(o);
      return o.getCell().getRow().getGrid().getOwningModel();
    }
    else {
      items.add(item);
      return null;
    }
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public LayeringElement getTargetElement() {
    return getFirstItem();
  }

  public Cell getFirstItem() {
    return firstItem;
  }

  /**
   * Every item must be a LayeringElement or the cast throws. A single synthetic runtime
   * association blocks the whole delete.
   */
  public boolean canDelete() {
    if (items == null || items.size() <= 0)
      return false;

    for (int i = 0; i < items.size(); i++) {
      LayeringElement select = (LayeringElement) items.get(i);

      if (select instanceof RuntimeAssociation) {
        if (((RuntimeAssociation) select).isSynthetic())
          return false;
      }
    }

    return true;
  }

  @Override
  public Model getModel() { return model; }

  @Override
  public void applyChanges() {
    execute();
  }

  /**
   * Always returns null. Items other than cells and associations are passed over.
   */
  public String execute() {
    for (Object item : items) {
      if (item instanceof Cell)
        deleteCell((Cell) item);
      else if (item instanceof Association)
        deleteDependency((Association) item);
    }
    return null;
  }

  protected void deleteCell(Cell element) {
    // Only a referenced cell needs the scan over every cell of its model for associations that
    // point at it.
    if (element.isReferenced()) {
      /* Remove the associations that other cells of the model hold to the
         element being deleted */
      try {
        for (Cell cell : (List<Cell>) element.getRow().getGrid().getOwningModel().getCells(true)) {
          if (cell == element)
            continue;

          Association see = cell.findAssociationTo(element);

          if (see != null)
            cell.removeAssociation(see);
        }
      }
      catch (NullPointerException ignored) { ; }
    }

    element.detach();

    Row row = element.getRow();
    row.removeCell(element);

    // A row emptied by this delete is removed from its grid; for example, deleting the only cell
    // of a row drops the row too.
    if (row.getCellCount() == 0)
      row.getGrid().removeRow(row);
  }

  protected void deleteDependency(Association dep) {
    // Synthetic runtime associations are left in place, as canDelete also refuses them. Any other
    // association is removed from the cell that holds it.
    if (!(dep instanceof RuntimeAssociation) || !((RuntimeAssociation)dep).isSynthetic())
      dep.getCell().removeAssociation(dep);
  }


  protected final Model model;
  /**
   * Raw list of cells, associations and any other items, in the order they were given.
   */
  protected final List items = new ArrayList();

  /**
   * The first Cell passed to resolveModel, reported by getTargetElement. It stays null when only
   * associations are deleted.
   */
  private Cell firstItem = null;

}
