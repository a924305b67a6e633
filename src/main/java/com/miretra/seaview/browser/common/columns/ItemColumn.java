/*
 * Plain column of row items, rendered either with toString or, through the second constructor,
 * with names from a graph content model. The row object itself is the cell value, and elements
 * sort by their index.
 */
package com.miretra.seaview.browser.common.columns;

import javax.swing.table.DefaultTableCellRenderer;

import com.miretra.foundation.elements.Element;
import com.miretra.widgets.tables.ColumnSpec;

/**
 * generic column for items
 */
public class ItemColumn extends ColumnSpec {

  public ItemColumn() {
    this.setHeader("Item");
    this.setPreferredWidth(300);
    this.setCellRenderer(new DefaultTableCellRenderer());
    this.getSorter().setEnabled(false);
  }

  /** An item column naming the items as the explorer's content model does. */
  public ItemColumn(final com.miretra.seaview.browser.common.GraphContentModel content) {
    this();
    this.setCellRenderer(new DefaultTableCellRenderer() {
      @Override
      protected void setValue(Object value) {
        // Hierarchy objects are named by the content model, other values by toString, and null
        // shows as blank text.
        setText(value instanceof com.miretra.foundation.hiView.HiViewObject
            ? content.nameOf((com.miretra.foundation.hiView.HiViewObject) value)
            : value == null ? "" : value.toString());
      }
    });
  }

  public final Object computeValue(Object srcValue) {
    return srcValue==null? null : srcValue;
  }

  public Comparable getSortKey(Object srcValue) {

    if (srcValue==null || !(srcValue instanceof Element))
      return super.getSortKey(srcValue);

    Element item = (Element)srcValue;

    // Elements sort by index, so the order follows getIndex rather than the displayed text; other
    // values use the inherited key.
    return new Integer(item.getIndex());

  } // getSortKey

} // ItemColumn
