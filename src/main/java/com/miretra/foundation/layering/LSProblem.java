package com.miretra.foundation.layering;

import java.util.HashMap;
import java.util.Map;

/**
 * A problem with the diagrams in a {@link LayeringSystem} which the
 * user needs to know of.
 * 
 *
 */
public class LSProblem {
  
  /**
   * The element the problem is reported on. related is an optional second element, such as the
   * earlier cell with the same name, and is null otherwise.
   */
  public final LayeringElement source;
  public final String message;
  public final LayeringElement related;
  
  public LSProblem(LayeringElement source, String message) {
    this(source, message, null);
  }
  
  public LSProblem(LayeringElement source, String message, LayeringElement related) {
    this.source = source;
    this.message = message;
    this.related = related;
  }
  
  @java.lang.Override
  public String toString() {
    return "LSProblem on " + source + ": " + message;
  }
  
  /**
   * Returns the first problem found in the given system, or <code>null</code>
   * if none are found
   */
  public static LSProblem validate(LayeringSystem sys) {   
    // An empty system counts as a problem in itself.
    if (sys.getModelCount() == 0) return new LSProblem(sys, "System has no models");
    
    for (int m = 0; m < sys.getModelCount(); m++) {
      LSProblem prob = validate(sys.getModel(m));
      if (prob != null) return prob;
    }
    
    return null;
  }
  
  /**
   * Returns the first problem found in the given model, or <code>null</code>
   * if none are found
   */
  public static LSProblem validate(Model m) {
    
    // Each model gets fresh name and filter maps, so cell names and filters need to be unique only
    // within one model, nested grids included.
    if (!isValidName(m.getName())) return new LSProblem(m, "Invalid model name");
    
    //go through grid
    return validateGrid(m, "Model has no rows", new HashMap(), new HashMap());
  }
  
  /**
   * Goes through the given Grid to find problems.  Returns the first problem found,
   * or <code>null</code> if there are none.
   */
  private static LSProblem validateGrid(Grid g, String noRowsMessage, Map cellNames, Map pnames) {
    if (g.getRowCount() == 0) return new LSProblem(g, noRowsMessage);
    
    for (int r = 0; r < g.getRowCount(); r++) {
      LSProblem prob = validateRow(g.getRow(r), cellNames, pnames);
      if (prob != null) return prob;
    }
    
    return null;
  }
  
  private static LSProblem validateRow(Row r, Map cellNames, Map pnames) {
    if (r.getCellCount() == 0) return new LSProblem(r, "Row has no cells");
    
    for (int c = 0; c < r.getCellCount(); c++) {
      LSProblem prob = validateCell(r.getCell(c), cellNames, pnames);
      if (prob != null) return prob;
    }
    
    return null;
  }
  
  private static LSProblem validateCell(Cell c, Map cellNames, Map pnames) {
    
    // Checks run in this order and the first failure is returned: name, pattern, name uniqueness,
    // filters, overrides, nested model.
    if (!isValidName(c.getName())) return new LSProblem(c, "Invalid cell name");

    //check that pattern is ok
    if (c.hasInvalidPattern()) return new LSProblem(c, "Invalid pattern '" + c.getPattern() + "'");
    
    //check name is unique to this model
    Cell prev = (Cell)cellNames.put(c.getName(), c);
    // put has already replaced the earlier cell in the map, and that earlier cell is reported as
    // related.
    if (prev != null) return new LSProblem(c, "Cell name not unique", prev);
    
    //check all filters are unique to this model
    for (int f = 0; f < c.getFilterCount(); f++) {
      // Filters are compared by their string form across the whole model. Two equal filters on the
      // same cell report that cell as its own related element.
      prev = (Cell)pnames.put(c.getFilter(f).toString(), c);
      if (prev != null) return new LSProblem(c, "Filter not unique", prev);
    }
    
    //check all overrides
    for (int o = 0; o < c.getOverrideCount(); o++) {
      LSProblem prob = validateOverride(c.getOverride(o));
      if (prob != null) return prob;
    }
    
    //check nested model
    if (c.hasNestedModel()) {
      LSProblem prob = validateGrid(c.getNestedModel(), "Nested model is empty", cellNames, pnames);
      if (prob != null) return prob;
    }
    return null;
  }
  
  private static LSProblem validateOverride(Override o) {
    // Containment in either direction is tested before equality, so the equality message only
    // appears for cells where neither contains the other.
    if (o.getSource().contains(o.getTarget())) 
      return new LSProblem(o, "Source cell of override contains target cell", o.getSource());
    
    if (o.getTarget().contains(o.getSource())) 
      return new LSProblem(o, "Target cell of override contains source cell", o.getTarget());
    
    if (o.getTarget().equals(o.getSource())) 
      return new LSProblem(o, "Source cell of override the same as target cell", o.getSource());
    
    return null;
  }
  
  private static boolean isValidName(String name) {
    // Null, empty and whitespace-only names are invalid.
    return name != null && name.trim().length() > 0;
  }
  
}
