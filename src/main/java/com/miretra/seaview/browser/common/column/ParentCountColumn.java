/*
 * Shows how many parents each browser item has, formatted as an integer.
 */
package com.miretra.seaview.browser.common.column;

import com.miretra.seaview.browser.items.BrowserItem;
import com.miretra.widgets.table.Column;
import com.miretra.widgets.table.HeaderRow;
import com.miretra.widgets.table.NumberRenderer;

import java.text.NumberFormat;

/**
 * Displays the number of parents of a browser item
 */
public class ParentCountColumn extends Column {

  public ParentCountColumn() {

    setTitle("#Parents");
    setColumnClass(Number.class);
    setPreferredWidth(100);
    setMaxWidth(150);
    setRenderer(new NumberRenderer(NumberFormat.getIntegerInstance()));
    getSortOptions().setSortable(false);

  }

  @Override
  public Object getValue(Object value) {

    // Header rows yield null, and any object that is not a browser item is returned unchanged.
    if (value != null && value instanceof BrowserItem)
      return new Integer(((BrowserItem) value).getParentCount());

    else if (value instanceof HeaderRow)
      return null;

    else
      return value;

  }

}
