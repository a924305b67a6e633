/*
 * Shows how many parents a graph element has, formatted as an integer.
 */
package com.miretra.seaview.browser.common.columns;

import java.text.NumberFormat;

import com.miretra.foundation.elements.Element;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.NumberCellRenderer;
import com.miretra.widgets.tables.PseudoNode;

/**
 * Displays the number of parents of an dependency graph element.
 */
public class ParentCountColumn extends ColumnSpec {

  public ParentCountColumn() {

    this.setHeader("#Parents");
    this.setValueClass(Number.class);
    this.setPreferredWidth(100);
    this.setMaxWidth(150);
    this.setCellRenderer(new NumberCellRenderer(NumberFormat.getIntegerInstance()));
    this.getSorter().setEnabled(false);

  } // constructor

  /**
   * Null and pseudo nodes give empty cells, and an element gives its parent count. Any other
   * object is passed through unchanged as the cell value.
   */
  public Object computeValue(Object srcObject) {

    if (srcObject==null)
      return null;

    if (srcObject instanceof Element) {
      Element item = (Element)srcObject;
      return new Integer(item.getParentCount());
    }

    if (srcObject instanceof PseudoNode)
      return null;

    return srcObject;
  }

} // ParentCountColumn
