/*
 * Shows each valid view node's depth in the hierarchy as a sortable column of locale-formatted
 * integers.
 */
package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.widgets.table.NumberRenderer;

import java.text.NumberFormat;

/**
 * Displays the depth of an item in the hierarchy.
 */
public class DepthColumn extends AbstractItemColumn {

  public DepthColumn() {

    setColumnClass(Integer.class);
    setPreferredWidth(60);
    setRenderer(new NumberRenderer(NumberFormat.getInstance()));
    getSortOptions().setSortable(true);

    setTitle("Depth");
    setDescription("Indicates the depth of an item in the hierarchy");

  }

  @Override
  public Object computeValue(ViewNode item) {

    // Boxed as an Integer to match the Integer column class set in the constructor.
    return new Integer(item.getDepth());

  }

}
