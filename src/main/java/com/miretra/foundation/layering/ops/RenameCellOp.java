/*
 * Renames one cell and records the renamed cell in renamedCell. The model is found on each call by
 * walking from the cell through its layer and grid. validate always accepts, the operation is
 * undoable, and getTarget returns the cell.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.logging.HeadwayLogger;

public class RenameCellOp extends LayeringEvent {
    
  /**
   * Fixed at construction; execute renames this cell in place.
   */
  public final Cell cell;
  public final String newName;

  /** The cell, once the op has renamed it; null before. */
  public Cell renamedCell = null;
  
  public RenameCellOp(Cell cell, String newName) {
    this.cell = cell;
    this.newName = newName;
  }

  /**
   * @see com.miretra.foundation.layering.LayeringEvent#validate()
   */
  @Override
  public String validate() {
    return null;
  }

  /**
   * @see com.miretra.foundation.layering.LayeringEvent#canUndo()
   */
  @Override
  public boolean canUndo() {
    return true;
  }

  /**
   * @see com.miretra.foundation.layering.LayeringEvent#getTarget()
   */
  @Override
  public LayeredObject getTarget() {
    return cell;
  }

  /**
   * @see com.miretra.foundation.layering.LayeringEvent#getModel()
   */
  @Override
  public LayeringModel getModel() {
    // Returns null when the cell, its layer or its grid is missing, so callers must handle a null
    // model.
    if (this.cell != null && cell.getLayer() != null && cell.getLayer().getGrid() != null)
      return cell.getLayer().getGrid().getModel();
    else
      return null;
  }

  /**
   * @see com.miretra.foundation.layering.LayeringEvent#execute()
   */
  @Override
  public String execute() {
    
    // Unlike getModel, execute needs a non-null cell.
    String oldName = cell.getName();
    cell.setName(newName);
    // renamedCell is set only after setName returns, so it stays null if renaming throws.
    renamedCell = cell;
    // Logs the name read back from the cell after the change, rather than newName.
    HeadwayLogger.info("Changed " + oldName + " to " + cell.getName());
    
    return null;
  }

}
