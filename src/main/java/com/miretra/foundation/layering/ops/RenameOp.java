package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;
import com.miretra.logging.HeadwayLogger;

/**
 * Purpose  : Operation to rename an element.
 */

public class RenameOp extends LayeringEdit {

  public RenameOp(Cell element, String newName) {
    this.element = element;
    this.newName = newName;
  }

  @Override
  public boolean isCreating() {
    return true;
  }

  @Override
  public LayeringElement getTargetElement() {
    return element;
  }

  @Override
  public Model getModel() {
    return (element != null && element.getRow() != null && element.getRow().getGrid() != null)
            ? element.getRow().getGrid().getOwningModel()
            : null;
  }

  @Override
  public void applyChanges() {
    String oldName = element.getName();
    element.setName(newName);

    HeadwayLogger.info("Changed " + oldName + " to " + element.getName());
  }

  public final Cell element;
  public final String newName;

}
