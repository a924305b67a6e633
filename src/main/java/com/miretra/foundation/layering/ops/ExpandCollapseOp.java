/*
 * Holds the shared state for operations that expand or collapse cells. That state is the selected
 * cells, the first of them and their model. The class also picks the menu label for one cell. The
 * label is EMPTY, Expand, Physically expand or Collapse, based on whether the cell is expanded and
 * has children. Leaf cells are then checked against a labeler and their first link. validate
 * always accepts, and every instance reports itself as undoable and expandable.
 */
package com.miretra.foundation.layering.ops;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringLink;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.Labeler;
import com.miretra.logging.HeadwayLogger;

import java.util.Collection;
import java.util.HashMap;

/**
 * Base class for operations that expand or collapse cells.
 */
public abstract class ExpandCollapseOp extends LayeringEvent {

  /**
   * EMPTY is the label that offers no action for the cell.
   */
  public static String EMPTY = "";
  public static String EXPAND = "Expand";
  public static String PHYSICALLY_EXPAND = "Physically expand";
  public static String COLLAPSE = "Collapse";
  
//-- ivars
  protected final LayeringModel model;
  /**
   * Maps each selected cell to itself, so a cell given twice is stored once.
   */
  protected final HashMap<Cell, Cell> cellMap = new HashMap<>();
  /**
   * The first Cell in input order; getTarget returns it, and it stays null if no Cell was given.
   */
  protected Cell firstCell = null;

  /**
   * @param vsd - collection of cells to be operated upon
   */
  public ExpandCollapseOp(Collection vsd) {
    this(vsd.toArray());
  }//constructor

  /**
   * Items that are not Cells are skipped. The model is overwritten for every Cell, so it ends as
   * the model of the last Cell in the array. A null array or one without Cells leaves both model
   * and firstCell null.
   */
  public ExpandCollapseOp(Object[] vsd) {
    LayeringModel finalModel = null;
    
    if (vsd != null) {
      for (int i=0; i<vsd.length; i++) {
        Object item = vsd[i];
        if (item instanceof Cell) {
          Cell cell = (Cell)item;
          finalModel = cell.getLayer().getGrid().getModel(); 
          cellMap.put(cell, cell);
          if (firstCell == null)
            firstCell = cell;
        }
      }
    }
  
    this.model = finalModel;
    
  }//constructor
  
  /**
   * Same as the three-argument form with allowBundle false, so single-link leaves whose dependency
   * weight is zero get no label.
   */
  public static String getLabel(Cell cell, Labeler nl){
    return getLabel(cell, nl, false);
  }//method getLabel
  
  /**
   * A null cell gives EMPTY. A cell with no children gives PHYSICALLY_EXPAND whether or not it is
   * expanded. A collapsed parent gives EXPAND, and an expanded parent gives COLLAPSE.
   */
  public static String getLabel(Cell cell, Labeler nl, boolean allowBundle){    
    String labelString = EMPTY;
    
    if (cell != null && cell.isExpanded() && !cell.hasChildren()) {
      labelString = PHYSICALLY_EXPAND;
    }
    else if (cell != null && !cell.isExpanded() && cell.hasChildren()) {
      labelString = EXPAND;
    }
    else if (cell != null && cell.isExpanded() && cell.hasChildren()) {
      labelString = COLLAPSE;
    }
    else if (cell != null && !cell.isExpanded() && !cell.hasChildren())
      labelString = PHYSICALLY_EXPAND;
    
    // Only the PHYSICALLY_EXPAND label is checked further, and only when a labeler is given.
    if (cell != null && nl != null && PHYSICALLY_EXPAND.equals(labelString)) {
      String str = nl.labelFor(cell.getPattern());

      // A null or "bundle" label for a cell with empty content means there is nothing to expand.
      if ((str == null || str.equals("bundle")) && cell.getContent().isEmpty())
        labelString = EMPTY; //then there is nothing to expand
      else {
        if (!allowBundle) {
          // For a cell with exactly one link, a zero-weight dependency clears the label. Any
          // exception while reading the link is logged, and the label is kept.
          if (cell.getLinkCount() == 1) {
            try {
              LayeringLink link = (LayeringLink)cell.getLink(0);
              if (link.getDependency().getWeight() == 0)
                labelString = EMPTY;
            }
            catch(Exception e){
              HeadwayLogger.info("Minor error in OpExandCollapseCells. Stack trace follows");
              HeadwayLogger.logStackTrace(e);
            }
          }
        }//if
      }//else
    }//if
    
    return labelString;
  }//method getLabel
    
  @Override
  public String validate() {
    return null;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#getModel()
   */
  @Override
  public LayeringModel getModel() {
    return this.model;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#getTarget()
   */
  @Override
  public LayeredObject getTarget() {
    return this.getFirstCell();
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#canUndo()
   */
  @Override
  public boolean canUndo() {
    return true;
  }

  /* (non-Javadoc)
   * @see com.miretra.foundation.layering.LayeringEvent#isExpandable()
   */
  @Override
  public boolean isExpandable() {
    return true;
  }
  
  public Cell getFirstCell() {
    return this.firstCell;
  }

}
