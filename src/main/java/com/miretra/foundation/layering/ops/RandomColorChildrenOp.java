/*
 * Gives the child cells of the selected cells random palette colours and resets them to their base
 * shape. With no selection it does this for the top-level cells. The traversal comes from
 * ResetChildCellsOp; only resetCell is overridden here.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.ColorPalette;
import com.miretra.foundation.layering.LayeringModel;

import java.util.Collection;
import java.util.Random;

/**
 * Each cell selected will have its children randomly coloured
 */
public class RandomColorChildrenOp extends ResetChildCellsOp {

  public RandomColorChildrenOp(LayeringModel model, Collection<Cell> cells) {
    super(model, cells);
  }//constructor

  private Random random = new Random();
  
	/* (non-Javadoc)
	 * @see com.miretra.foundation.layering.ops.ResetChildCellsOp#resetCell(com.miretra.foundation.layering.Cell)
	 */
  @Override
  protected void resetCell(Cell cell) {
    // nextInt(max) yields 0 to SIZE-1, and adding min shifts this to 1 to SIZE. For example, a
    // SIZE of 8 gives indices 1 to 8.
    final int min = 1; final int max = ColorPalette.SIZE;
    cell.setColor(ColorPalette.getColor(this.random.nextInt(max)+min));
    cell.setShape(cell.getBaseShape());

  }//method
  
}//class RandomColorChildrenOp
