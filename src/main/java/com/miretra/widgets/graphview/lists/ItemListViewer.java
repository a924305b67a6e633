/*
 * Lists the nodes of a graph level in a single-column table with no header, one node per row. The
 * column is added and the model set only when setup is true.
 */
package com.miretra.widgets.graphview.lists;

import com.miretra.foundation.model.GraphLevel;
import com.miretra.widgets.graphview.GraphController;
import com.miretra.widgets.tables.ColumnSpec;

import java.util.Collection;

import javax.swing.table.DefaultTableCellRenderer;

public class ItemListViewer extends ListViewer {
  
  public ItemListViewer(GraphController controller, boolean setup) {
    super(controller);
    if (setup) {
      model.addColumnSpec(new ItemColumn(this));
      table.setModel(model);
      // Removed because the single column needs no title.
      table.setTableHeader(null);
    } 
  }
  
  @Override
  protected Collection collectRows(GraphLevel node) {
    return node.getGraph().getNodeList();
  }
  
  public class ItemColumn extends ColumnSpec {
    
    public ItemColumn(ListViewer owner) {
      setHeader("Item");
      setPreferredWidth(400);
      setCellRenderer(new DefaultTableCellRenderer());
    }

    @Override
    public Object computeValue(Object obj) {
      return obj;
    }
    
    @Override
    public Comparable getSortKey(Object obj) {
      // Sorts by the string form of each node, so row order follows the displayed text.
      return String.valueOf(obj);
    }
    
  }
  
}
