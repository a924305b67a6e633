package com.miretra.widgets.graphview.lists;

import com.miretra.foundation.model.GraphLevel;
import com.miretra.foundation.model.Selection;
import com.miretra.foundation.model.ViewItem;
import com.miretra.foundation.model.ViewState;
import com.miretra.logging.HeadwayLogger;
import com.miretra.widgets.DelayedRunner;
import com.miretra.widgets.graphview.ControllerView;
import com.miretra.widgets.graphview.GraphController;
import com.miretra.widgets.graphview.SelectionEvent;
import com.miretra.widgets.tables.ObjectTableModel;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class ListViewer extends ControllerView
    implements DelayedRunner.Callback, ListSelectionListener {

  protected final WidgetTable table;
  protected final ObjectTableModel model;  
  private final JScrollPane scrollPane;
  
  // to throttle the events sent from selections into the
  // table - see valueChanged below
  private static final DelayedRunner eventThrottle = new DelayedRunner(200);
  
  // prevent re-broadcasting selections to the controller
  // while the table is being updated programmatically
  private boolean updating = false;  
  
  public ListViewer(GraphController controller) {
    super(controller);
    
    model = new ObjectTableModel(true);
    model.setSortingEnabled(true);
    
    table = new WidgetTable(true); 
    scrollPane = table.createScrollPane();
    
    table.getSelectionModel()
      .addListSelectionListener(this);
    
  }
  
  protected abstract Collection collectRows(GraphLevel node);
  
  @Override
  public final Component getComponent() {
    return scrollPane;
  }

  public final Selection getSelectedItems() {
    int[] rows = table.getSelectedRows();
    Selection selection = new Selection();
    for (int i = 0; i < rows.length; i++) {
      selection.add((ViewItem)model.getRow(rows[i]));
    }
    return selection;
  }  
  
  @Override
  protected final void applyState(ViewState state) {
    reload(state.getRoot());
  }

  @Override
  protected final void clearState(ViewState state) {
    reload((GraphLevel)null);
  }
  
  final void reload(final GraphLevel node) {
    
    // This is set before the rows change, so valueChanged ignores the selection events that the
    // reload causes.
    updating = true;
    
    final List items = new ArrayList();
    
    // get and check state 
    GraphLevel rootNode = node;
    // A null node falls back to the current state's root. With no state, the exception is
    // swallowed and the list is emptied.
    if (rootNode == null) {
      try { 
        rootNode = getState().getRoot(); 
      } catch (Exception e) {}
    }
    
    // grab rows of node if set
    if (rootNode != null) {
      items.addAll(collectRows(rootNode));
    } 
    
    // place grabbed row list into model
    if (SwingUtilities.isEventDispatchThread()) {
      model.setRows(items);
    } else { // force onto dispatch thread
      try {
        // invokeAndWait must not be called on the dispatch thread, hence the check above. It
        // blocks until the rows are set, so updating stays true throughout.
        SwingUtilities.invokeAndWait(
          new Runnable() {
            public void run() {
              model.setRows(items);
            }
          }
        );
      } 
      catch (Exception ex) { 
        HeadwayLogger.error("HGListViewer invokeAndWait failed: " + ex); 
      }
    }
    
    updating = false;        
    
  }
  
  @Override
  public final void valueChanged(ListSelectionEvent ev) {
    
    // Only the final event of an adjusting sequence is relayed.
    if (ev.getValueIsAdjusting()) {
      return;
    }
    
    // during a programmatic update from the model do nothing
    if (updating) {
      return;
    }
    
    // relays selections back to the owner through the throttle
    eventThrottle.schedule(ev, this, true);
    
  }
  
  // called back by the throttle for the events fired from the table
  @Override
  public void execute(Object info) {
    
    // apply the table selection to the owner
    if (getOwner() != null) {
      // This view is passed as the source, so its own selectionChanged skips the resulting event.
      getOwner().applySelection(this, getSelectedItems()); 
    }
    
  }
  
  /**
   * Mirrors the owner's selection into the table.
   */
  @Override
  public void selectionChanged(SelectionEvent evt) {
 
    // An event caused by this view already matches the table, and rebuilding the table would undo
    // the user's selection.
    if (evt.getSource() == this) {
      return;
    }        

    // clearSelection and addSelectionInterval fire list events; this flag keeps them from being
    // sent back to the owner.
    updating = true;
    table.getSelectionModel().clearSelection();

    int index = -1;

    // search the rows for selected items
    for (int i=0; i<model.getRowCount(); i++) {

      ViewItem item = (ViewItem)model.getRow(i);
      // Every row with selection state 1 is selected, and the first one is scrolled into view.
      if (item.getFlags().getSelectionState()==1) {
        table.getSelectionModel()
          .addSelectionInterval(i, i); // a single row
        if (index == -1) {
          index = i;
        }
      }
      
    }

    updating = false;
    
    // now scroll to row if found
    if (index>=0) {
      table.scrollRectToVisible(table.getCellRect(index, 0, true));
    }
    this.table.repaint();

    
  }

  
}
