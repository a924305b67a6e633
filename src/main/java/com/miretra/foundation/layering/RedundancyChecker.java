/*
 * Walks every model of a layering system down through its rows, cells and nested grids, and checks
 * each cell's overrides for containment, identical source and target, or redundancy. Each problem
 * found is appended to the caller's list as an LSProblem. With forDisplay true the problems are
 * only reported. Otherwise the offending override is removed from its source cell, and the removal
 * is reported instead.
 */
package com.miretra.foundation.layering;

import java.util.List;

/**
 * Checks for redundancies in a LayeringSystem
 * 
 *
 */
public class RedundancyChecker {

  public static void checkSystem(LayeringSystem ls, boolean forDisplay, List probs) {
    //go through any models
    for (int m = 0; m < ls.getModelCount(); m++) {
      checkModel(ls.getModel(m), forDisplay, probs);
    }
  }
  
  public static void checkModel(Model m, boolean forDisplay, List probs) {
    //go through grid
    checkGrid(m, forDisplay, probs);
  }
  
  private static LSProblem checkGrid(Grid g, boolean forDisplay, List probs) {
    
    for (int r = 0; r < g.getRowCount(); r++) {
      checkRow(g.getRow(r), forDisplay, probs);
    }
    
    return null;
  }
  
  private static void checkRow(Row r, boolean forDisplay, List probs) {
    
    for (int c = 0; c < r.getCellCount(); c++) {
      checkCell(r.getCell(c), forDisplay, probs);
    }
    
  }
  
  private static void checkCell(Cell c, boolean forDisplay, List probs) {
    
    //check all overrides
    for (int o = 0; o < c.getOverrideCount(); ) {
      // The index advances only when the override count is unchanged. A removal shifts the next
      // override into the current slot, so with three overrides and the first removed, index 0 is
      // checked again.
      int n = c.getOverrideCount();
      checkOverride(c.getOverride(o), forDisplay, probs);
      if (c.getOverrideCount() == n) o++;
    }
    
    //check nested model
    if (c.hasNestedModel()) {
      checkGrid(c.getNestedModel(), forDisplay, probs);
    }

  }
  
  private static void checkOverride(Override o, boolean forDisplay, List probs) {
    // At most one problem is recorded per override: the first of these four tests that holds wins.
    if (o.getSource().contains(o.getTarget())) {
      if (forDisplay) probs.add(new LSProblem(o, "Source cell contains target cell"));
      else {
        o.getSource().removeOverride(o);
        probs.add(new LSProblem(o, "Removed Override where source cell contains target cell"));
      }
    } else if (o.getTarget().contains(o.getSource())) {
      if (forDisplay) probs.add(new LSProblem(o, "Target cell contains source cell"));
      else {
        o.getSource().removeOverride(o);
        probs.add(new LSProblem(o, "Removed Override where target cell contains source cell"));
      }
    } else if (o.getTarget().equals(o.getSource())) {
      if (forDisplay) probs.add(new LSProblem(o, "Source cell equals target cell"));
      else {
        o.getSource().removeOverride(o);
        probs.add(new LSProblem(o, "Removed Override where source cell equals target cell"));
      }
    } else if (o.isRedundant()) {
      if (forDisplay) probs.add(new LSProblem(o, "Override is redundant"));
      else {
        o.getSource().removeOverride(o);
        probs.add(new LSProblem(o, "Removed Override where it was redundant"));
      }
    }
  }
  
}
