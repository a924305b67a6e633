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

  /** The size column of a table of the window's relations, whose rows are pairs of items. */
  public SizeColumn(com.miretra.seaview.browser.BrowserController controller) {
    this();
  }

  /** A row that is a pair of items (from, to) is sized by the item used, its second. */
  @Override
  public HiViewObject hiViewOf(Object srcObject) {
    return super.hiViewOf(srcObject instanceof HiViewObject[] ? ((HiViewObject[]) srcObject)[1] : srcObject);
  }

  public Object valueOf(HiViewObject node) {
    // Nodes without a size show 0 rather than a blank cell.
    return node.hasSize() ? new Integer(node.getSize()) : new Integer(0);
  } // valueOf

} // SizeColumn
