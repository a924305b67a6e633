/*
 * Numeric, sortable column showing each hierarchy object's depth, read from getDepth and boxed as
 * an Integer to match the declared value class.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.text.NumberFormat;

public class DepthColumn extends HiViewColumn {

  public DepthColumn() {
    setValueClass(Integer.class);
    setPreferredWidth(50);
    setMaxWidth(200);
    setCellRenderer(new NumberCellRenderer(NumberFormat.getInstance()));
    this.getSorter().setEnabled(true);
    setHeader("Depth");
    setTooltipText("Indicates the depth of an item in the hierarchy");
  }

  public Object valueOf(HiViewObject object) {
    return new Integer(object.getDepth());
  }

} // DepthColumn
