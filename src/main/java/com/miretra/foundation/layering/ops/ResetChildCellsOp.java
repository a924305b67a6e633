package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.LayeringModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Resets the colours and shapes of the children of the selected cells, or
 * of the cells of the model when no cells are selected.
 */
public class ResetChildCellsOp extends ResetCellsOp {
  
  /**
   * The given model replaces the one derived from the cells, so it is used even when the
   * collection is empty or null.
   */
  public ResetChildCellsOp(LayeringModel model, Collection<Cell> cells) {
    super(cells);
    this.model = model;
  }//constructor

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.ops.ResetCellsOp#execute()
   */
  @Override
  public final String execute() {
     // With no cells selected, the model itself is used as the top grid and its cells are reset.
     if (this.cells.size() == 0) {
       //reset all the cells in the model
       final Grid grid = this.model; //model == top level grid
       this.resetChildren(grid);
     }
     else { //cell selections exist
       Iterator it = this.cells.iterator();
       Cell cell;
       while (it.hasNext()) {
         cell = (Cell)it.next();
         // Childless selected cells are skipped, and the selected cells themselves are never
         // reset.
         if (cell.hasChildren())
           this.resetChildren(cell.getChildGrid());         
       }
     }
    return null;
  }//method

  /**
   * Helper method to reset all the children of this grid
   * 
   * @param grid the parent grid
   */
  private void resetChildren(com.miretra.foundation.layering.Grid grid) {
    Cell cell;
    final List childCells = grid.getCells(false, false);
    for (Iterator it = childCells.iterator(); it.hasNext();) {
      cell = (Cell)it.next();
      this.resetCell(cell);
    }//for    
  }//method

  /**
   * Subclasses override this to apply something else to each child.
   */
  protected void resetCell(Cell cell) {
    cell.setColor(cell.getBaseColor());
    cell.setShape(cell.getBaseShape());
  }//method resetCell
  
}//class ResetChildCellsOp
