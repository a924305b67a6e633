/*
 * Runs a view-only layering build for one area and then narrows the focus. After the base build it
 * descends through cells that have exactly one child, stopping before one whose layer info is
 * expandable. It then attaches the focused cell's layer info and expands that cell, passing
 * expandChildren to the expander.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayeringFactory;
import com.miretra.foundation.layering.LayeringOptions;
import com.miretra.foundation.layering.ops.BuildLayeringOp;
import com.miretra.foundation.layering.runtime.LayeringRuntime;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.seaview.browser.BrowserLayeringFactory;

import java.util.List;

public class DrillDownLayering extends BuildLayeringOp {

  
  /**
   * Passed as the last argument of expander.expand when applyChanges finishes.
   */
  final boolean expandChildren;
  
  public DrillDownLayering(LayeringRuntime runtime,Cell area,Graph graph,LayeringOptions options,
      boolean expandChildren) {
    
    super(runtime,area,graph,options);
    this.expandChildren = expandChildren;
  }


  /**
   * Always returns false.
   */
  @Override
  public boolean canApply() {
    return false;
  }
  
  /**
   * Always returns false.
   */
  @Override
  public boolean isUndoable() {
    return false;
  }
  
  /**
   * Always returns false.
   */
  @Override
  public boolean shouldFixUp() {
    return false;
  }  


  @Override
  protected LayeringFactory createFactory() {
    // Uses BrowserLayeringFactory with the inherited context in place of the base factory.
    return new BrowserLayeringFactory(context);
  }
  
  /**
   * @see com.miretra.foundation.layering.ops.BuildLayeringOp#applyChanges()
   */
  @Override
  public void applyChanges() {
    // The base build runs first; the descent below starts from focusCell as the base build leaves
    // it.
    super.applyChanges();
    
    // if only one child is shown in the pane, attempt to show that one instead
    if (this.focusCell != null && this.focusCell.hasChildLayering()) {
      List children = focusCell.getChildLayering().listCells(false);
      // Example: focus P has one child Q, Q has one child R, and R has two children; if neither Q
      // nor R is expandable, focus ends on R.
      while (children!=null && children.size()==1) {
        Cell nextCell = (Cell)children.get(0);
        
        // An expandable only child stops the descent, so focus stays on its parent.
        if (findLayerInfo(nextCell).isExpandable()) {
          break;          
        }

        focusCell = nextCell;
        if (focusCell.hasChildLayering()) children = focusCell.getChildLayering().listCells(false);
        else children = null;
      }
    }
    
    if (this.focusCell!=null && focusCell.getModelRef() != null) {
      // The attached value is the nearest node found by findLayerInfo, which may belong to an
      // ancestor cell.
      getAttachments().add(findLayerInfo(focusCell));
    }
    
    expander.expand(focusCell, false, expandChildren);
  }
  
  /**
   * Returns the cell's own node, or else the first node found walking up the parent chain, or null
   * when no ancestor has one.
   */
  protected ViewNode findLayerInfo(Cell layerCell) {
    ViewNode layerInfo = layerCell.getModelRef().getNode();
    Cell parent = layerCell.getParentCell();
    while (layerInfo == null && parent != null) {
      layerInfo = parent.getModelRef().getNode();
      parent = parent.getParentCell();
    }    
    return layerInfo;
  } 
  
  
  /**
   * Always returns true.
   */
  @Override
  protected boolean isViewOnly() {
    return true;
  }
  

}
