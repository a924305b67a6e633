package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Defines a grid in a Layer model.
 * A grid is a collection of <em>rows</em>, each of which is a collection of <em>cells</em>.
 * 
 */
public abstract class Grid extends LayeringElement {

  /**
   * The list of rows in this grid
   */
  protected final List rows = new ArrayList();
  
  
  /**
   * Gets the model containing this grid.
   */
  public abstract LayeringModel getModel();

  /**
   * Gets the diagram of the layering system that holds this grid, or null when the grid belongs to
   * a model of another kind.
   */
  public final Model getOwningModel() {
    LayeringModel m = getModel();
    return m instanceof Model ? (Model) m : null;
  }
  
  /**
   * Gets the editing options of this grid.
   */
  public final GridOptions getOptions() {
    return new GridOptions(this);
  }

  /**
   * Gets the physical scope of the cells of this grid: the model item bound to the nearest cell
   * enclosing the grid, or the model itself for a grid that no bound cell encloses. Moving a cell
   * to a grid of another scope moves it to another physical container.
   */
  public final Object getScope() {
    Grid g = this;
    while (g instanceof CellFilter) {
      Cell owner = ((CellFilter) g).getCell();
      if (owner.getBinding() != null && owner.getBinding().getNode() != null)
        return owner.getBinding().getNode();
      g = owner.getGrid();
    }
    return getModel();
  }

  /*-------------------------------------------------------------------------------
   * Row methods
   *------------------------------------------------------------------------------*/
  
  public final void clearRows() {
    // Drops the rows without clearing their cells, whereas clear() clears each row's cells first.
    rows.clear();
  }
  
  /**
   * Gets the number of rows in this grid
   */
  public final int getRowCount() {
    return rows.size();
  }

  /**
   * Gets the row at a valid index
   * 
   * @return the row
   */
  public final Row getRow(int index) {
    // Throws IndexOutOfBoundsException for an index outside 0 to getRowCount()-1.
    return (Row)rows.get(index);
  }
  
  /**
   * Gets the index of the given row
   */
  public final int indexOfRow(Row r) {
    // Returns -1 when the row is not in this grid; rows are compared by equals.
    return rows.indexOf(r);
  }

  
  /**
   * Removes the given row from the grid
   */
  public final void removeRow(Row r) {
    rows.remove(r);
  }
  
  /*
   * The rows of a grid are its layers.
   */
  public final int getLayerCount() {
    return getRowCount();
  }

  public final Layer getLayer(int index) {
    return getRow(index);
  }

  public final Layer addLayer() {
    return addRow();
  }

  public final Layer insertLayer(int index) {
    return insertRow(index);
  }

  public final void removeLayer(Layer layer) {
    rows.remove(layer);
  }

  /**
   * Clears the grid for it to be built again: every cell, nested ones included, loses its flag,
   * and the rows of this grid and of the nested grids are dropped. The cells themselves may be
   * put into new rows.
   */
  public final void clearFlags() {
    for (Iterator i = getCells(true).iterator(); i.hasNext();) {
      Cell c = (Cell) i.next();
      c.setFlagged(false);
      if (c.hasNestedModel()) c.getChildGrid().rows.clear();
    }
    rows.clear();
  }

  /**
   * The runtime layering that this grid, or the cell holding it, belongs to; null for a grid of
   * a diagram.
   */
  public final com.miretra.foundation.layering.runtime.RuntimeLayering getMapNode() {
    LayeringModel m = getModel();
    return m instanceof com.miretra.foundation.layering.runtime.RuntimeLayering
        ? (com.miretra.foundation.layering.runtime.RuntimeLayering) m : null;
  }

  public final void removeAllRows() {
    rows.clear();
  }
  
  
  /*-------------------------------------------------------------------------------
   * Cell methods
   *------------------------------------------------------------------------------*/

  /**
   * Convenience method to get all cells in the grid and in nested grids.
   * 
   * @return the list of cells
   */
  public final List getCells() {
    return getCells(true);
  }
  
  /**
   * Gets the cells of this grid, optionally with those of nested grids and only the accessible
   * ones.
   */
  public final List<Cell> getCells(boolean include_nested, boolean respect_do_not) {
    return collectCells(include_nested, respect_do_not);
  }

  /**
   * Gets the cells of this grid itself, without those of nested grids.
   */
  public final List getDirectCells() {
    return getCells(false);
  }

  public final List listCells(boolean include_nested) {
    return getCells(include_nested);
  }

  /**
   * Gets a flat list of all the cells in this grid, optionally including those
   * in nested grids.
   * 
   * @return the list of cells
   */
  public final List getCells(boolean include_nested) {
    return collectCells(include_nested, false);
  }
  
  /**
   * Collects the cells of this grid, optionally including nested grids.
   * 
   * @return the list of cells
   */
  public final List collectCells(boolean include_nested, boolean respect_do_not) {
    // The cast holds because for_filters false makes collectMatches return cells.
    return (List)collectMatches(include_nested, respect_do_not, false);
  }
  
  
  /**
   * Collects matching items. If <code>for_filters</code> is true, returns the filters of
   * those cells with a pattern, otherwise returns a list of cells.
   * If <code>respect_do_not</code> is true, only accessible cells are taken.
   * 
   * @return either a list of filters or cells.
   */
  public final Object collectMatches(boolean recursive, boolean respect_do_not, boolean for_filters) {

    // Always an ArrayList. Order is row by row and cell by cell, with a nested grid's matches
    // placed right after their cell. Accessibility filters only the cell itself, so nested grids
    // are walked even under an inaccessible cell. In filter mode, cells without a pattern or
    // filter add nothing.
    ArrayList result = new ArrayList();
    
    for (int r = 0; r < getRowCount(); r++) {
      Row row = getRow(r);
      for (int c = 0; c < row.getCellCount(); c++) {
        Cell cell = row.getCell(c);
        
        if ((respect_do_not && cell.isAccessible()) || !respect_do_not) {
          if (for_filters) {
            if (cell.getPattern() != null && cell.getPattern().getFilter() != null) {
              result.add(cell.getPattern().getFilter());
            }
          } else {
            result.add(cell);
          }
        }
        
        //go deeper into nested models
        if (recursive && cell.hasNestedModel()) {
          List walkdown = (List)cell.getNestedModel().collectMatches(recursive, respect_do_not, for_filters);
          result.addAll(walkdown);
        }
      }
    }
    
    return result;
  }
  
  /**
   * Convenience method which returns a flat list of all accessible cells, including those
   * in nested grids, that are either checked or empty.
   * 
   * @return the list of cells in the model and all nested models
   */
  public final List getEditableCells() {
    List result = new ArrayList();

    // Nested cells are included and inaccessible cells are skipped.
    List cells = collectCells(//respect_do_not
    true, true);

    for (Iterator i = cells.iterator(); i.hasNext();) {
      Cell cell = (Cell) i.next();

      if (cell.isChecked() || cell.isEmpty()) {
        result.add(cell);
      }
    }

    return result;
  }

  /**
   * Convenience method which returns a flat list of all cells in the model that have the
   * 'checked' flag.  The list will include nested grids.
   */
  public final List getCheckedCells(boolean include_nested) {
    List result = new ArrayList();
    
    List cells = null;
    // Nested grids are walked in both branches. include_nested true keeps only accessible cells,
    // and false takes every cell.
    if (include_nested) cells = collectCells(//recursive
        true, true);
    else cells = collectCells(//recursive
        true, false);
    
    for (Iterator i = cells.iterator(); i.hasNext();) {
      Cell cell = (Cell)i.next();
      if (cell.isChecked()) result.add(cell);
    }
    
    return result;
  }
  
  
  public final List getOverrides() {
    ArrayList result = new ArrayList();

    // Covers nested grids, in the same order as getCells.
    List cells = getCells();

    for (int index = 0; index < cells.size(); index++) {
      Cell c = (Cell) cells.get(index);

      for (int o = 0; o < c.getOverrideCount(); o++) {
        result.add(c.getOverride(o));
      }
    }

    return result;
  }


  
  /*-------------------------------------------------------------------------------
   * Simple structural editing methods
   *------------------------------------------------------------------------------*/
  
  /**
   * Adds a new row to the end of this grid.
   * 
   * @return  the new row
   */
  public final Row addRow() {
    return insertRow(rows.size());
  }
  
  /**
   * Inserts a new row at the given index in the grid.
   * 
   * @return the new row
   */
  public final Row insertRow(int index) {
    // Rows come from the system's factory, so a LayeringSystem subclass decides the Row type.
    // index may range from 0 to getRowCount(), where the top value appends.
    Row r = getModel().getSystem().createRow(this);
    rows.add(index, r);
    return r;
  }
  
  /**
   * Adds a new row with a single cell to this grid.
   * 
   * @return  the new cell
   */
  public final Cell addCell() {
    // Each call adds a whole new row holding one cell.
    return addRow().addCell();
  }
  
  
  /*-------------------------------------------------------------------------------
   * Multi-case editing methods
   *------------------------------------------------------------------------------*/
  
  
  /**
   * Cleans this grid up -- performs {@link Row#clearCells()} on all rows contained within.
   */
  public void clear() {
    for (int i = 0; i < getRowCount(); i++) 
      getRow(i).clearCells();
    
    rows.clear();
  }
  
  
  /*-------------------------------------------------------------------------------
   * Selection methods
   *------------------------------------------------------------------------------*/
  
  /**
   * Flag representing whether this grid contains any checked cells or not.
   * 
   * @param do_not_respect if <code>true</code>, looks down through nested models as well
   * @return <code>true</code> if at least one cell is checked, <code>false</code> otherwise.
   */
  public final boolean hasCheckedCells(boolean do_not_respect) {
    
    for (int r = 0; r < getRowCount(); r++) {
      Row row = getRow(r);
      
      for (int c = 0; c < row.getCellCount(); c++) {
        Cell cell = row.getCell(c);
        
        if (cell.isChecked()) return true;
        // Nested grids are searched only when the flag is true, while cells of this grid are
        // always checked.
        if (cell.hasNestedModel() && do_not_respect && cell.getNestedModel().hasCheckedCells(do_not_respect)) 
          return true;
      }
    }
    
    return false;
  }
  
  
  /*-------------------------------------------------------------------------------
   * IO methods
   *------------------------------------------------------------------------------*/
  
  /**
   * Loads up all rows in the grid from a given XML element.
   */
  protected void loadRows(Element source) {
    
    // Rows are appended after any existing ones; the grid is not cleared first.
    for (Iterator i = source.getChildren("row").iterator(); i.hasNext();) {
      addRow().loadCells((Element)i.next());
    }
    
  }
    
  /**
   * The grid as {@link #toElement(int)} gives it, for documents written with JDOM 2, marked with
   * the location of the project it was taken from (when one is given).
   */
  public org.jdom2.Element toElement(int t, String location) {
    try {
      String xml = new org.jdom.output.XMLOutputter().outputString(toElement(t));
      org.jdom2.Element result = new org.jdom2.input.SAXBuilder().build(new java.io.StringReader(xml)).detachRootElement();
      if (location != null)
        result.setAttribute("location", location);
      return result;
    } catch (Exception x) {
      throw new IllegalStateException("Cannot convert the grid: " + x.getMessage(), x);
    }
  }

  /** 
   * Gets an XML representation of the grid contained within a <code>grid</code> tag.
   * 
   * @param t the type of export
   * @return the XML element
   */
  @java.lang.Override
  public Element toElement(int t) {
    Element result = new Element("grid");
    
    for (int r = 0; r < getRowCount(); r++) 
      result.getChildren().add(getRow(r).toElement(t));
    
    return result;
  }
  
  
  /**
   * A <code>grid</code> element of the layout: its rows, each with the {@link Cell#toXml(int)}
   * of its cells.
   */
  public org.jdom2.Element toXml(int depth) {
    org.jdom2.Element result = new org.jdom2.Element("grid");
    for (int r = 0; r < getRowCount(); r++) {
      org.jdom2.Element row = new org.jdom2.Element("row");
      for (int c = 0; c < getRow(r).getCellCount(); c++)
        row.addContent(getRow(r).getCell(c).toXml(depth));
      result.addContent(row);
    }
    return result;
  }

  /*-------------------------------------------------------------------------------
   * Misc methods
   *------------------------------------------------------------------------------*/
  
  
  /**
   * Verifies if this grid is, or contains as a row or cell, the given element.
   * 
   * @param e the element to look for.
   * @param recursive if <code>true</code>, looks down through nested models as well.
   * @return whether the element was found
   */
  protected final boolean containsElement(LayeringElement e, boolean recursive) {
    // Matches by identity, and a grid counts as containing itself.
    if (this == e) return true;

    for (int r = 0; r < getRowCount(); r++) {
      Row row = getRow(r);
      if (row == e) return true;

      for (int c = 0; c < row.getCellCount(); c++) {
        Cell cell = row.getCell(c);
        if (cell == e) return true;
        if (cell.hasNestedModel() && recursive && cell.getNestedModel().containsElement(e, recursive))
          return true;
      }
    }

    return false;
  }
  

  /**
   * Tests whether any cell with a pattern in this grid matches the given <code>pattern</code>,
   * optionally looking down through into nested models.
   * 
   * @param recurse_in if <code>true</code>, looks down through nested models as well.
   * @param pattern the pattern to look for, i.e. <code>cell.getPatternText().equals(pattern)</code>.
   * If <code>null</code>, will match as true.
   * @param and_respect_do_not if <code>true</code>, only looks at accessible cells.
   * @return whether the pattern has a match.
   */
  public final boolean hasMatchingCell(boolean recurse_in, String pattern, boolean and_respect_do_not) {
    
    for (int r = 0; r < getRowCount(); r++) {
      Row row = getRow(r);

      for (int c = 0; c < row.getCellCount(); c++) {
        Cell cell = row.getCell(c);
        
        // A null pattern matches any cell that has a pattern; otherwise the text must be exactly
        // equal. Accessibility applies only to the matched cell, and nested grids are searched
        // regardless of it.
        if (cell.hasPattern()) {
          if ((!and_respect_do_not || cell.isAccessible()) && 
              (pattern == null || (cell.getPatternText().equals(pattern)))) 
            return true;
        }
        
        if (cell.hasNestedModel() && recurse_in && cell.getNestedModel().hasMatchingCell(recurse_in, pattern, and_respect_do_not))
          return true;
      }
    }
    
    return false;
  }

  
  
  /**
   * Finds the cell, nested cells included, that an item of the given name maps to: of the cells
   * whose pattern matches the name, the one with the most specific filter (on a tie the first in
   * {@link #getCells()} order). Returns null when no pattern matches.
   */
  public final Cell matchCell(String name) {
    return matchCell(List.of(name));
  }

  /**
   * As {@link #matchCell(String)}, over several names of one item (its own, then those of what
   * holds it): the cell of the most specific filter matching any of them; on a tie the earlier name.
   */
  public final Cell matchCell(List<String> names) {
    Cell best = null;
    Matcher bestMatcher = null;
    for (String name : names) {
      for (Iterator i = getCells(true).iterator(); i.hasNext();) {
        Cell c = (Cell) i.next();
        for (int m = 0; m < c.getMatcherCount(); m++) {
          Matcher matcher = c.getMatcher(m);
          if (matcher.matches(name) && (bestMatcher == null || matcher.isBetterThan(bestMatcher))) {
            best = c;
            bestMatcher = matcher;
          }
        }
      }
    }
    return best;
  }

  protected final Cell findCell(String ktag) {
    
    for (int r = 0; r < getRowCount(); r++) {
      Row row = getRow(r);
      for (int c = 0; c < row.getCellCount(); c++) {
        Cell cell = row.getCell(c);
        
        // Always searches nested grids and returns the first match, row by row, depth first. Every
        // cell must have a non-null tag. A null ktag finds nothing.
        if (cell.getTag().equals(ktag)) return cell;
        if (cell.hasNestedModel()) {
          Cell walkdown = cell.getNestedModel().findCell(ktag);
          if (walkdown != null) return walkdown;
        }
      }
    }
    
    return null;
  }


  /*-------------------------------------------------------------------------------
   * Selection methods
   *------------------------------------------------------------------------------*/
  /**
   * Applies a selection change to this grid and all grids nested within it,
   * based on the given <code>selection</code>.
   */
  public void applySelection(Cell selection, boolean exclusive, boolean whole_grid) {
    applySelectionTo(this, selection, exclusive, whole_grid);
  }
  
  private static void applySelectionTo(Grid target, Cell cell, boolean exclusive, boolean whole_grid) {
    // exclusive is a parameter, so once set it carries to later cells of this grid and into nested
    // calls, but not back to the caller's grid.
    for (int r = 0; r < target.getRowCount(); r++) {
      Row row = target.getRow(r);

      for (int c = 0; c < row.getCellCount(); c++) {
        Cell current = row.getCell(c);
        boolean unselect = true;
        
        if (current == cell) {
          
          // this is the selected cell; the flag also carries on to the following cells
          if (!exclusive && !current.hasNestedModel()) exclusive = true;
          // The selected cell expands only in non-exclusive mode, which survives only if it has a
          // nested model. In exclusive mode a cell without a pattern is also collapsed.
          current.setExpanded(!exclusive);

          if (!current.hasPattern() && exclusive) current.collapse();
          
          if (current.hasNestedModel()) {
            applySelectionTo(current.getNestedModel(), cell, exclusive, whole_grid);
          }
        } else {
          // not this cell: 
          
          if (!whole_grid) {
            // A non-selected cell stays expanded only when its nested grid holds the selected cell
            // at any depth. A cell without a nested model, or any cell when cell is null, is set
            // not expanded.
            if (cell != null && current.hasNestedModel()) {
              unselect = (!current.getNestedModel().containsElement(cell, //recurse_in 
                      true));
            }
            if (!unselect && !current.hasNestedModel()) unselect = true;
            current.setExpanded(!unselect);
            
            if (!current.hasPattern() && unselect) 
              current.collapse();
          }
          // With whole_grid true, other cells keep their state, but their nested grids are still
          // visited.
          if (current.hasNestedModel()) applySelectionTo(current.getNestedModel(), cell, exclusive, whole_grid);
        }

      }
    }
    
  }

  public void applySelection(Set selection, boolean exclusive, boolean whole_grid) {
    applySelectionSet(this, selection, exclusive, whole_grid);
  }
  
  private static void applySelectionSet(Grid target, Set cells, boolean exclusive, boolean whole_grid) {
    // Same rules as applySelectionTo, with membership in the set in place of identity. cells must
    // not be null, since contains is called on it for every cell.
    for (int r = 0; r < target.getRowCount(); r++) {
      Row row = target.getRow(r);

      for (int c = 0; c < row.getCellCount(); c++) {
        Cell current = row.getCell(c);
        boolean unselect = true;
        
        if (cells.contains(current)) {
          
          // this is a selected cell; the flag also carries on to the following cells
          if (!exclusive && !current.hasNestedModel()) exclusive = true;
          current.setExpanded(!exclusive);

          if (!current.hasPattern() && exclusive) current.collapse();

          
          if (current.hasNestedModel()) {
            applySelectionSet(current.getNestedModel(), cells, exclusive, whole_grid);
          }
        } else {
          // not this cell: 
          
          if (!whole_grid) {
            if (cells != null && current.hasNestedModel()) {
              // Stays expanded only when its nested grid holds some cell of the set at any depth.
              unselect = !containsAny(current.getNestedModel(), cells);
            }
            if (!unselect && !current.hasNestedModel()) unselect = true;
            current.setExpanded(!unselect);
            
            if (!current.hasPattern() && unselect) 
              current.collapse();
          }
          if (current.hasNestedModel()) applySelectionSet(current.getNestedModel(), cells, exclusive, whole_grid);
        }

      }
    }
  }
  
  private static boolean containsAny(CellFilter filter, Set cells) {
    // True as soon as any cell of the set is found under filter, nested grids included. An empty
    // set gives false.
    for (Iterator i = cells.iterator(); i.hasNext();)
      if (filter.containsElement((Cell)i.next(), true)) return true;
    
    return false;
  }


}
