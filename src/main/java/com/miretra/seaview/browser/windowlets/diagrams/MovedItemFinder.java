/*
 * Finds the cells in one diagram that sit inside a container that does not cover them, and reports
 * each as a MoveEntry pair of container and cell. findMoves stores the diagram in target, then
 * computeMoves walks target.getCells(). Cells are skipped when they have no container, when the
 * container's node has the Labeler kind "bundle", or when they are excluded LayoutCells. A cell is
 * reported unless the container has a child matching the cell's node and the HiView lookup shows
 * the container's node as the direct parent of the cell's node. Because target is shared between
 * these calls, one instance should run only one search at a time.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.browser.RegionalController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MovedItemFinder {
  
  /**
   * Written by findMoves and read by computeMoves; each call overwrites it.
   */
  private RuntimeLayering target = null;
  private final RegionalController controller;
  /**
   * Gives the node kind for the bundle test and the HiView lookups in isCoveredBy.
   */
  private final Labeler    layeringModel;

  public MovedItemFinder(RegionalController controller) {
    this.controller = controller;
    this.layeringModel = controller.getController().getWorkspace().getContext().getLabeler();
  }
  
  /**
   * Returns a new, unsorted list each call; callers sort it through MoveEntry.compareTo.
   */
  public List findMoves(RuntimeLayering diagram) {
    target = diagram;
    return computeMoves();

  }
  
  /* A helper class to hold pair of moved element information */
  class MoveEntry implements Comparable {
    
    /**
     * from holds the container cell and to holds the cell found inside it, in the order
     * collectMoves passes them.
     */
    final Cell from;
    final Cell to;
    
    MoveEntry(Cell from, Cell to) {
      this.from = from;
      this.to = to;
    }
    
    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
      return "Moved "+to.toString()+" to "+from;
    }

    public String getFromName() {
      return from.getNode().toString();
    }
    
    /**
     * Uses the node's text, the same way getFromName does.
     */
    public String getToName() {
      return (to instanceof Cell ?
        to.getNode().toString()
          : to.toString());
    }
    
    public Object getFrom() {
      return from;
    }
    
    public Object getTo() {
      return to;
    }

    /**
     * Orders by the node text of to, in descending order: "b" against "a" gives r > 0, so the
     * method returns -1 and "b" sorts first. Entries whose to-node text is equal tie, whatever
     * their from.
     */
    public int compareTo(Object o) {
     
      MoveEntry me = (MoveEntry) o;
    
      int r = 0;
      
      r = to.getNode().toString().compareTo(me.to.getNode().toString()); 
  
      if (r > 0) {
        return -1;
      } else if (r < 0) {
        return +1;
      }
      
      return r;
    }
     
  }
  
  
  /* Private methods */
  
  private List computeMoves() {
    return collectMoves(target.getCells());

  }
  
  private List collectMoves(List lcs) {
    List moves = new ArrayList();
    for (Iterator it = lcs.iterator();
          it.hasNext();) {
      
      // Every element of getCells() must be a Cell, or this cast throws.
      Cell lc = (Cell)it.next();
      if (lc.getContainer()!=null
          && !isBundle(lc.getContainer()) 
          && !isIgnored(lc)) {
        // transitively is true here, so a cell counts as covered only when a child both matches it
        // and passes the HiView parent check.
        if (!isCoveredBy(lc.getContainer(),lc,true)) {
          // The container goes first and becomes from; the cell becomes to.
          moves.add(new MoveEntry(lc.getContainer(),lc));
          
        }
      }
            
    }
    
    return moves;
  }
  
  /**
   * Compares against the literal, so a null kind simply means "not a bundle".
   */
  private boolean isBundle(Cell cell) {
    return ("bundle".equals(layeringModel.getKind(cell
      .getNode())) ? true : false);
  }
  
  /**
   * Only a LayoutCell can be excluded; any other Cell type is never ignored.
   */
  private boolean isIgnored(Cell cell) {
    if (cell instanceof LayoutCell)
      return (((LayoutCell)cell).isExcluded() ?
          true : false);
    return false;
  }

  private boolean isCoveredBy(Cell cell, Cell by, boolean transitively) {
    
    // A cell or container with no node counts as covered, so it is never reported.
    if (cell.getNode()==null || by.getNode()==null)
      return true;
    
      for (int i=0; i<cell.getChildCount(); i++) {
        // check if some of its contents cover the 
        // new location
        if (cell.getChild(i).matches(by.getNode())) {
          
          // Non-transitive mode accepts any matching child without checking the hierarchy.
          if (!transitively)
            return true;
          
          // check if the cell's node is the direct parent of the other node
          HiViewObject coverCell = layeringModel.lookup(cell
            .getNode(), controller.getHiView());
          HiViewObject coverBy = layeringModel.lookup(by
              .getNode(), controller.getHiView());

          if (coverBy!=null && coverCell!=null 
              && (coverBy.getParent()==coverCell))
            return true;
        }
      }
      return false;
    }
  
}
