/*
 * An undoable event that renames a cell, repatterns it, or both, in one step. execute validates
 * first; a missing or read-only cell returns an error and changes nothing. After a successful run,
 * getEditedCell reports the changed cell.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

/**
 * Edits the name and the pattern of a cell at once; a null value leaves that property as it is.
 */
public class EditCellOp extends LayeringEvent {

  protected final Cell cell;
  protected final String name;
  protected final String pattern;
  /**
   * This stays null until execute succeeds, so callers can use it to tell whether the edit ran. It
   * is never reset afterwards.
   */
  private Cell edited = null;

  public EditCellOp(Cell cell, String name, String pattern) {
    this.cell = cell;
    this.name = name;
    this.pattern = pattern;
  }

  @Override
  public String validate() {
    if (cell == null) return "No cell to edit";
    if (cell.isReadOnly()) return "Cell '" + cell.getDisplayName() + "' cannot be edited";
    return null;
  }

  @Override
  public boolean canUndo() {
    return true;
  }

  @Override
  public LayeringModel getModel() {
    // The model is that of the grid holding the cell; a cell outside any grid gives null.
    return cell != null && cell.getGrid() != null ? cell.getGrid().getModel() : null;
  }

  @Override
  public LayeredObject getTarget() {
    return cell;
  }

  /**
   * The cell, once the op has changed it; null before.
   */
  public Cell getEditedCell() {
    return edited;
  }

  @Override
  public String execute() {
    String error = validate();
    if (error != null) return error;
    // Only null means "leave as is". An empty string is not null, so it is applied like any other
    // value. The name is set before the pattern.
    if (name != null) cell.setName(name);
    if (pattern != null) cell.setPatternText(pattern);
    // This is set only after both setters have run, and only on the success path.
    edited = cell;
    return null;
  }
}
