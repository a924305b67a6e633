/*
 * Validates that there is a grid with a model, that the pattern is not blank and that the diagram
 * is not locked. It then asks the grid for a new cell, gives that cell the trimmed pattern as both
 * its name and its pattern text, and keeps it as the op's target. The op reports itself undoable,
 * and its target is null until it has run.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Adds a cell holding the given pattern to a grid (a diagram, or the nested grid of a cell), in a
 * new layer at the bottom of the grid; the cell is named after the pattern.
 */
public class AddCellOp extends LayeringEvent {

  protected final Grid grid;
  protected final String pattern;

  /** The cell added, once the op has run. */
  public Cell addedCell = null;

  public AddCellOp(Grid grid, String pattern) {
    this.grid = grid;
    this.pattern = pattern;
  }

  @Override
  public String validate() {
    // The model is checked here first because the lock check below reads it.
    if (grid == null || grid.getModel() == null) return "No diagram to add the cell to";
    if (pattern == null || pattern.trim().length() == 0) return "No pattern for the cell";
    if (grid.getModel().isLocked()) return "The diagram is locked";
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
  public LayeredObject getTarget() {
    return addedCell;
  }

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    Cell cell = grid.addCell();
    cell.setName(pattern.trim());
    cell.setPatternText(pattern.trim());
    addedCell = cell;
    return null;
  }
}
