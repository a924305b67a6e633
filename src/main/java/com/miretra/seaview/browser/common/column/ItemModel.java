package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.dependency.Measurable;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.widgets.table.ObjectTableModel;

/**
 * 
 * Table model that gives access to the view node of each row.
 */
public class ItemModel extends ObjectTableModel {

  public ItemModel() {

    super(true);

  }

  /**
   * Gets the view node at a requested row, or null if the row holds none.
   */
  public ViewNode itemAt(int row) {

    Object o = super.getRowObject(row);
    // A row holding anything other than a Measurable, including null, gives null.
    return o instanceof Measurable ? ((Measurable) o).getNode() : null;
  }

}
