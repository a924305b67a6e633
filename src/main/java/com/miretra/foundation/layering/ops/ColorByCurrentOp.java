package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringModel;

import java.awt.Color;

/**
 * Colours every model cell with its own base colour and resets its shape, reusing the
 * RandomColorOp loop.
 */
public class ColorByCurrentOp extends RandomColorOp {

  public ColorByCurrentOp(LayeringModel model) {
    super(model);  
  }//constructor

  /**
   * Pick the cell's base colour as the colour for the cell
   * 
   * @see com.miretra.foundation.layering.ops.RandomColorOp#pickColor(Cell)
   */
  @Override
  protected Color pickColor(Cell cell){
    return cell.getBaseColor();
  }//method pickColor
  
}//class ColorByCurrentOp
