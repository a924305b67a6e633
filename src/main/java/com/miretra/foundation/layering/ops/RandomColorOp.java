/*
 * Colours the cells returned by model.getCells(true, false) and resets each one's shape to its
 * base shape. The colour of each cell comes from pickColor, which subclasses override;
 * ColorByCurrentOp returns the base colour. The operation is reported as not undoable.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.ColorPalette;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Colours the cells of the model with random colours
 */
public class RandomColorOp extends LayeringEvent {

  //-- ivars
  protected final LayeringModel model;
  
  public RandomColorOp(LayeringModel model) {
    this.model = model;
  }//constructor
  
  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#validate()
   */
  @Override
  public String validate() {
    return null;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#canUndo()
   */
  @Override
  public boolean canUndo() {
    return false;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#getModel()
   */
  @Override
  public LayeringModel getModel() {
    return this.model;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#execute()
   */
  @Override
  public String execute() {
    
    String errMsg = null;
    
    // The model must be non-null here; execute dereferences it without a check.
    final List cells = model.getCells(true, false);
    Cell item; 
    for (Iterator it = cells.iterator(); it.hasNext();) {
      item = (Cell)it.next();
      // pickColor is called once per cell, so a random pick varies from cell to cell.
      item.setColor(this.pickColor(item));
      item.setShape(item.getBaseShape());
    }
    
    // errMsg is never assigned, so execute always returns null.
    return errMsg;
  }//method
  
  /**
   * One generator per operation, shared by all pickColor calls of that operation.
   */
  private Random random = new Random();
  
  protected Color pickColor(Cell cell){
    // nextInt(max)+min gives palette indices 1 to SIZE inclusive.
    final int min = 1; final int max = ColorPalette.SIZE;
    return ColorPalette.getColor(this.random.nextInt(max)+min);
  }//method pickColor
}//class RandomColorOp
