/*
 * Gives the single-cell property events one run order: check that there is a cell and that its
 * diagram is not locked, then let the subclass set the property. The model is read through the
 * cell's grid, the cell is the event's target, and the event is undoable.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Base of the events that set one property of a cell. A cell of a locked diagram cannot be
 * changed.
 */
abstract class CellPropertyOp extends LayeringEvent {

  protected final Cell cell;

  protected CellPropertyOp(Cell cell) {
    this.cell = cell;
  }

  @Override
  public String validate() {
    if (cell == null) return "No cell selected";
    // A cell outside any grid has no model, so it is never refused as locked.
    if (getModel() != null && getModel().isLocked()) return "The diagram is locked";
    return null;
  }

  @Override
  public LayeringModel getModel() {
    return cell != null && cell.getGrid() != null ? cell.getGrid().getModel() : null;
  }

  @Override
  public LayeredObject getTarget() {
    return cell;
  }

  @Override
  public boolean canUndo() {
    return true;
  }

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    apply();
    return null;
  }

  /**
   * Sets the property; called only when the event is valid.
   */
  protected abstract void apply();
}
