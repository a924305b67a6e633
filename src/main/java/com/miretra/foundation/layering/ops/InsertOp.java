/*
 * An undoable event that adds a new layer at index 0 of a diagram and places one new cell in it. A
 * null or locked diagram is rejected. After a successful run, getTarget reports the new cell.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Inserts a new, empty cell in a new layer at the top of a diagram.
 */
public class InsertOp extends LayeringEvent {

  protected final LayeringModel model;
  /**
   * Set only by a successful execute.
   */
  private Cell inserted = null;

  public InsertOp(LayeringModel model) {
    this.model = model;
  }

  @Override
  public String validate() {
    if (model == null) return "No diagram";
    if (model.isLocked()) return "The diagram is locked";
    return null;
  }

  @Override
  public boolean canUndo() {
    return true;
  }

  @Override
  public LayeringModel getModel() {
    return model;
  }

  /**
   * The inserted cell, once the op has run.
   */
  @Override
  public LayeredObject getTarget() {
    // Returns null before execute has run and after a failed run.
    return inserted;
  }

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    // The layer is inserted at index 0, and the cell is added to that fresh layer.
    inserted = model.insertLayer(0).addCell();
    return null;
  }
}
