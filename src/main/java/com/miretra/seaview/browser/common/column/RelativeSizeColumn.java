package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.dependency.ChildIterator;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.widgets.table.BarRenderer;

import java.awt.Color;
import java.text.NumberFormat;

/**
 * Displays the relative size of an item.
 */
public class RelativeSizeColumn extends AbstractItemColumn {

  public RelativeSizeColumn() {

    setColumnClass(Number.class);
    setPreferredWidth(400);
    getSortOptions().setSortable(false);

    setTitle("Rel size");
    setDescription("Size of item (measured relative to its siblings)");

    setRenderer(new BarRenderer(Color.blue));

  }

  /**
   * Returns the relative size of the item, cached on the item.
   */
  @Override
  public Object computeValue(ViewNode item) {

    // maintain a cache
    Double relsize = (Double) item.getCached(this.getClass());
    // A cached Double is reused. The key is the runtime class, so a subclass such as
    // TotalSizeColumn keeps its own entry.
    if (relsize == null) {

      relsize = computeRelativeSize(item);
      item.putCached(this.getClass(), relsize);

    }
    return relsize;

  }

  public static Double computeRelativeSize(ViewNode item) {

    // maxSize starts at the item's own size, so the ratio is never above 1. An item without a
    // parent and with a non-zero size gets 1.0.
    int  size = item.getSize(), maxSize = size;

    // calculate the largest size in the set of siblings
    if (item.getParent() != null) {

      ChildIterator it = item.getParent().getChildren().iterator();
      while (it.hasNext()) {

        int size2 = it.next().getSize();
        if (size2 > maxSize)
          maxSize = size2;

      }
    }

    // For example, size 30 with a largest sibling of 120 gives 0.25. A maximum of 0 gives 0 instead
    // of dividing by zero.
    double euRat = (maxSize == 0 ? 0 : (double) size / (double) maxSize);

    return new Double(euRat);

  }

  @Override
  public String getText(Object value) {

    StringBuffer sb = new StringBuffer();

    // The value must be a ViewNode. The text shows the absolute size, while the cell value is the
    // ratio.
    ViewNode item = (ViewNode) value;

    sb.append("Size = ").append(NumberFormat.getInstance().format(item.getSize()));
    
    return sb.toString();
  }

}
