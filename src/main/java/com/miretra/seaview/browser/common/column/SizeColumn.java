/*
 * Shows each valid view node's size as a locale-formatted integer.
 */
package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.widgets.table.NumberRenderer;

import java.text.NumberFormat;

/**
 * Displays the size of the node
 */
public class SizeColumn extends AbstractItemColumn {

  public SizeColumn() {

    setColumnClass(Integer.class);
    setPreferredWidth(50);
    setRenderer(new NumberRenderer(NumberFormat.getInstance()));
    getSortOptions().setSortable(false);

    setTitle("Size");
    setDescription("Size");

  }

  @Override
  public Object computeValue(ViewNode item) {

    // A node without a size gives 0 instead of null, so a valid node always has a number.
    return item.hasSize() ? new Integer(item.getSize()) : new Integer(0);

  }

}
