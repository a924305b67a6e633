package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.ViewNodes;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.widgets.table.Column;
import com.miretra.widgets.table.HeaderRow;

/**
 * A column whose values are computed from the view nodes
 * of the model.
 */
public abstract class AbstractItemColumn extends Column {

  public AbstractItemColumn() {

  }

  @Override
  public Object getValue(Object value) {

    // Header rows are checked first and never reach asItem or computeValue.
    if (value instanceof HeaderRow)
      return headerValue((HeaderRow) value);

    ViewNode i = asItem(value);
    // A value with no valid node behind it is shown as is. So computeValue only ever receives a
    // valid, non-null node.
    return i != null ? computeValue(i) : value;
  }

  /**
   * Returns the value of this column for the
   * specified view node.
   */
  public abstract Object computeValue(ViewNode item);

  /**
   * Returns the value to display for a header row.
   * Defaults to null.
   */
  public Object headerValue(HeaderRow row) {

    return null;

  }

  /**
   * Returns the valid ViewNode behind the
   * value object, or null.
   */
  public ViewNode asItem(Object item) {

    ViewNode node = ViewNodes.asViewNode(item);

    // An invalid node is treated the same as a missing one.
    return (node != null && node.isValid()) ? node : null;

  }

}
