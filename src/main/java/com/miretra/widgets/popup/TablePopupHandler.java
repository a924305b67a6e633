package com.miretra.widgets.popup;

import com.miretra.logging.HeadwayLogger;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * 
 * A <code>TablePopupHandler</code> is a class which listens to mouse events on a table 
 * and generates PopupEvent's which describe the cell under the current mouse position.
 */
public class TablePopupHandler extends PopupHandler  {

  /**
   * 
   * Constructs a new <code>TablePopupHandler</code> from the specified builder.
   */
  public TablePopupHandler(PopupMenuBuilder builder) {
    super(builder);
  }

  /**
   * 
   * Prepares the popup target and value which will be associated with 
   * the popup event. We also set the popup menu's y-offset so that it starts at
   * the top of the next row beneath the mouse event.
   */
  protected final void prepare(PopupEvent event) {
    
    // Any failure while building the target leaves target and value null, so select is skipped.
    // The inner catch only logs failures that happen after the target was built.
    try {
      
      //get target from event
      TableTarget target = new TableTarget(event.getEvent());
      
      //get value
      Object value = target.getValue();
      
      //stuff in popup event
      try {
        
        event.setTarget(target);
        event.setValue(value);
        // Moves the menu down to the top of the next table row.
        event.setMenuY(distanceToNextMultiple(event.getEvent().getY(), target.table.getRowHeight()));
        
      } catch (Exception x) {
        HeadwayLogger.info("[TablePopupMachine] Unexpected error " + x);      
      }
    
    } catch (Exception x) {

    }

  }

  /**
   * 
   * Selects the row of the target (clicked table cell) in the table.
   */
  protected void select(PopupEvent event) {
    TableTarget target = (TableTarget)event.getTarget();
    // The target is null when prepare failed; the selection is then left as it was.
    if (target!=null) {
      target.selectRow();
    }
  }

  /**
   * 
   * Represents the target of the popup - the table plus the row and column clicked.
   */
  public static class TableTarget {
    
    final JTable table;
    final int row;
    final int column;
    
    /**
     * 
     * Constructs a TableTarget from the specified mouse event.
     */
    public TableTarget(MouseEvent event) {
      // The event source must be a JTable; anything else throws ClassCastException, which prepare
      // swallows.
      table = (JTable)event.getComponent();
      row = table.rowAtPoint(event.getPoint());
      int cIx = table.getColumnModel().getColumnIndexAtX(event.getX());      
      // The view column is converted to its model index, so reordered columns still read the model
      // column that was clicked.
      column = table.getColumnModel().getColumn(cIx).getModelIndex();
    }
    
    /**
     * 
     * Returns the cell value for this target.
     */
    public Object getValue() {
      return table.getModel().getValueAt(table.convertRowIndexToModel(row),column);
    }
    
    /**
     * 
     * Selects the current row of this target if it isn't already the selected item.
     */
    public void selectRow() {
      
      try {
        
        // A row that is already selected keeps any multi-row selection that includes it.
        if (!table.getSelectionModel().isSelectedIndex(row)) {
          table.getSelectionModel().setSelectionInterval(row, row);
        }
        
      } catch (Exception ex) {
        
        // selection failures are ignored
      
      }
    }
    
  }

}
