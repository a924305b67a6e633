package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Operation handles resetting the colour and shape of a cell or number of
 * cells.
 */
public class ResetCellsOp extends LayeringEvent {
  
  //-- ivars
  protected final List<Cell> cells = new ArrayList<>();
  /**
   * Model of the first Cell given; null when no Cell was given.
   */
  protected LayeringModel model;

  public ResetCellsOp(Cell cell) {
    // A null cell adds nothing and leaves the model null.
    model = addCell(cell);
  }//constructor

  /**
   * Constructor takes a collection of objects, but only Cell objects will be
   * reset from this operation.
   * 
   * @param item the items to reset
   */
  public ResetCellsOp(Collection<Cell> item) {
    // Non-Cell items are skipped. Cells from different models are accepted, and only the first
    // model is kept.
    LayeringModel model = null; //the model of the first added cell
    if (item != null) {
      Iterator it = item.iterator();
      Object nextItem; LayeringModel nextModel;
      while (it.hasNext()) {
        nextItem = it.next();
        nextModel = addCell(nextItem);
        if (model == null)
          model = nextModel;
      }
    }
    this.model = model;
  }//constructor

  /**
   * Add an item to the underlying store - if it is a Cell then store it as
   * instance var. Otherwise we cannot work with this item
   * 
   * @param item Object that may be a Cell
   * @return LayeringModel that the added item belongs to, or null
   */
  private LayeringModel addCell(Object item) {
    // Only Cells are stored. The cell's layer and grid must be non-null, or the model lookup
    // throws NullPointerException.
    LayeringModel cellModel = null;
    
    if (item instanceof Cell) {
      Cell cell = (Cell)item;
      cells.add(cell);
      cellModel = cell.getLayer().getGrid().getModel(); 
    }//if

    return cellModel;
  }//method


  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#validate()
   */
  @Override
  public String validate() {
    return null;
  }

  /**
   * Fetches the target cells as an array to access, these are the items /
   * cells that we are modifying.
   * 
   * @return LayeredObject[] of the items we expect to modify 
   */
  public LayeredObject[] getTargets(){
    
    // Keeps the order in which cells were added; no cells gives a zero-length array.
    LayeredObject[] objs = new LayeredObject[cells.size()]; 
    cells.toArray(objs);

    return objs; 
  }//method getTargets
  
  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#canUndo()
   */
  @Override
  public boolean canUndo() {
    // Not undoable, because base colour and shape overwrite the current ones without saving them.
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
    //a return null signals that no errors have occurred
    //if an error occurs, return a message that is understood

    for (Iterator it = this.cells.iterator(); it.hasNext();) {
      Object item = it.next();
      // The list only ever holds Cells, so this check always passes.
      if (item instanceof Cell) {
        Cell cell = (Cell)item;
        cell.setColor(cell.getBaseColor());
        cell.setShape(cell.getBaseShape());        
      }
    }
    return null;
  }

}//class ResetCellsOp
