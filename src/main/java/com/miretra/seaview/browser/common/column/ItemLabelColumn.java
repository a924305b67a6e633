package com.miretra.seaview.browser.common.column;

import com.miretra.seaview.browser.items.BrowserItem;
import com.miretra.widgets.table.Column;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Column that displays the labels of the application items.
 */
public class ItemLabelColumn extends Column {

  public ItemLabelColumn() {

    setTitle("Item");

    setPreferredWidth(300);

    setRenderer(new DefaultTableCellRenderer());

    getSortOptions().setSortable(false);

  }

  @Override
  public final Object getValue(Object value) {
    return value == null ? null : value;
  }

  /**
   * Actually we want to sort the data by index, and not as strings
   */
  @Override
  public Comparable getSortKey(Object value) {

    // Browser items sort by their index as an Integer, so 10 follows 9. Any other value falls back
    // to the default key.
    if (value != null && value instanceof BrowserItem) {

      BrowserItem item = (BrowserItem)value;
      return new Integer(item.getIndex());
      
    }
    else {
      return super.getSortKey(value);
    }

  }

}
