/*
 * Draws each hierarchy object's size as a bar scaled against its largest sibling and caches that
 * ratio on the object, while the display text gives the absolute size.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.widgets.tables.BarCellRenderer;

import java.awt.Color;
import java.text.NumberFormat;

/**
 * Displays the relative size of a node.
 */
public class RelativeSizeColumn extends HiViewColumn {

  public RelativeSizeColumn() {

    setValueClass(Number.class);
    setPreferredWidth(400);
    getSorter().setEnabled(false);

    setHeader("Rel size");
    setTooltipText("Size of item (measured relative to its siblings)");

    setCellRenderer(new BarCellRenderer(Color.BLUE));

  } // constructor

  public Object valueOf(HiViewObject hvo) {

    // The ratio is cached on the object keyed by the runtime class, so a subclass calling this
    // method keeps its own cache entry.
    Double relativeSize = (Double)hvo.getProperty(getClass());
    if (relativeSize==null) {
      relativeSize = relativeSize(hvo);
      hvo.setProperty(getClass(), relativeSize);
    }

    return relativeSize;
  } // valueOf

  public static Double relativeSize(HiViewObject hvo) {

    int size = hvo.getSize();
    // Starting from the node's own size keeps the ratio at most 1. With no parent the ratio is 1,
    // or 0 for size 0. For example, sibling sizes 10, 40 and 20 give 10/40 = 0.25 for the first.
    int maxSize = size;

    if (hvo.getParent()!=null) {

      NodeIterator iterator = hvo.getParent().childIterator();
      while (iterator.hasNext()) {

        int itemSize = iterator.next().getSize();

        if (itemSize > maxSize)
          maxSize = itemSize;
      }
    }

    // A largest size of zero gives 0 instead of dividing by zero.
    double relativeSize = maxSize==0 ? 0 : (double)size / maxSize;
    return new Double(relativeSize);
  } // relativeSize

  public String getDisplayText(Object value) {

    StringBuffer r = new StringBuffer();

    HiViewObject hvo = (HiViewObject)value;

    r.append("Size = ").append(NumberFormat.getInstance().format(hvo.getSize()));

    return r.toString();
  }

} // RelativeSizeColumn
