package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;

import java.util.Collection;
import java.util.Iterator;

/**
 * Folds the children's patterns into the selected cell and keeps that cell, removing only its
 * children.
 */
public class SetParentNameOp extends AppendToParentOp {

  public SetParentNameOp(Collection selection) {
    super(selection);
  }

  //-- methods
  /**
   * Appends the patterns of each cell's children to the cell's pattern and
   * removes the children.
   * 
   * @see com.miretra.foundation.layering.ops.DeleteOp#execute()
   */
  @Override
  public String execute() {
    for (Iterator it = items.iterator(); it.hasNext();) {
      Object item = it.next();
      if (item instanceof Cell) {
        Cell cell = (Cell) item;
        if (!cell.isProtected() && cell.hasChildren()) {
          // A cell with children must have a pattern here, since toString is called on it.
          String s = cell.getPattern().toString();
          if (s != null && s.trim().length() > 0)
            cell.setPatternText(s + "," + this.buildChildNames(cell.getChildGrid()));
          else
            cell.setPatternText(this.buildChildNames(cell.getChildGrid()));
          // Children are removed only after their names have been collected.
          cell.removeChildren();
        }
      }
    }// for
    return null;
  }//method

  /**
   * Loops through the grid passed in as parameter and returns
   * the full list of children names
   * 
   * @param grid the grid holding the children
   * @return the comma separated names
   */
  private String buildChildNames(Grid grid) {
    StringBuffer sb = new StringBuffer();
    // The flag turns true after the first name is written, so commas go only between names.
    // Children without a pattern are skipped, e.g. "x", none, "y" gives "x,y".
    boolean first = false;
    for (Iterator it = grid.getDirectCells().iterator(); it.hasNext();) {
      Cell kid = (Cell) it.next();
      if (kid.getPattern() != null) {
        if (first)
          sb.append(",");
        else
          first = true;
        sb.append(kid.getPattern());
      }//if        
    }//for
    return sb.toString();
  }//method buildChildNames
  
}//class SetParentNameOp
