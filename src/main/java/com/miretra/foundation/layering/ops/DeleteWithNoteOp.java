/*
 * Deletes each selected, unprotected cell after adding its pattern to the model's note cell, so
 * deleted patterns build up there in selection order. Items that are not Cells are skipped, and
 * execute always returns null.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

import java.util.Collection;
import java.util.Iterator;

public class DeleteWithNoteOp extends DeleteOp {

  public DeleteWithNoteOp(Collection selection) {
    super(selection);
  }
       
  /**
   * Deletes the cells after adding their patterns to the model's note cell.
   *
   * @see com.miretra.foundation.layering.ops.DeleteOp#execute()
   */
  @Override
  public String execute() {
    for (Iterator it = items.iterator(); it.hasNext();) {
      Object item = it.next();
      if (item instanceof Cell) {
        Cell cell = (Cell)item;
        if (!cell.isProtected()) {
          
          // The note cell is fetched from the model on every use. If it already has a pattern, the
          // texts are joined with a comma, e.g. "x" then "y" gives "x,y". Otherwise it takes the
          // cell's pattern as is.
          if (this.getModel().getNoteCell().hasPattern()) {
            String s = this.getModel().getNoteCell().getPattern().toString();
            this.getModel().getNoteCell().setPatternText(s+","+cell.getPattern());          
          }
          else
            this.getModel().getNoteCell().setPattern(cell.getPattern());
          this.deleteCell(cell);
        }
      }
    }//for
    return null;
  }//method
}
