package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.text.NumberFormat;

public class SizeColumn extends HiViewColumn {

  public SizeColumn() {
    // The default size key is 4, passed on to the number renderer.
    this(4);
  }

  public SizeColumn(int sizeKey) {
    this.setPreferredWidth(50);
    this.setMaxWidth(200);
    this.setValueClass(Integer.class);
    this.setCellRenderer(new NumberCellRenderer(NumberFormat.getInstance(), sizeKey));
    this.getSorter().setEnabled(false);
    this.setHeader("Size");
    this.setTooltipText("Size");
  } // constructor

  public Object valueOf(HiViewObject node) {
    // Nodes without a size show 0 rather than a blank cell.
    return node.hasSize() ? new Integer(node.getSize()) : new Integer(0);
  } // valueOf

} // SizeColumn
