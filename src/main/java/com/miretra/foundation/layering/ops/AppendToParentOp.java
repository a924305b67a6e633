/*
 * Merges each selected, unprotected cell into its parent cell and deletes it. The cell's pattern
 * is added to the parent's pattern. Items that are not Cells are skipped, and execute always
 * returns null.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;

import java.util.Collection;
import java.util.Iterator;

public class AppendToParentOp extends DeleteOp {

  public AppendToParentOp(Collection selection) {
    super(selection);
  }

  /**
   * Appends the pattern of each cell to its parent's pattern and deletes the cell.
   * 
   * @see com.miretra.foundation.layering.ops.DeleteOp#execute()
   */
  @Override
  public String execute() {
    for (Iterator it = items.iterator(); it.hasNext();) {
      Object item = it.next();
      if (item instanceof Cell) {
        Cell cell = (Cell) item;
        Cell parent = cell.getParent();
        // Protected cells and cells with no parent are left alone, so a top-level cell is never
        // merged or deleted.
        if (!cell.isProtected() && parent != null) {
          String s = null;
          if (parent.getPattern() != null)
            s = parent.getPattern().toString();
          // A blank or missing parent pattern is replaced outright; otherwise the texts are joined
          // with a comma, e.g. "a" and "b" become "a,b".
          if (s != null && s.trim().length() > 0)
            parent.setPatternText(s + "," + cell.getPattern());
          else
            parent.setPattern(cell.getPattern());
          // Deletion comes after the merge, once the cell's pattern has been read into the parent.
          this.deleteCell(cell);
        }
      }
    }// for
    return null;
  }
}// class AppendToParentOp
