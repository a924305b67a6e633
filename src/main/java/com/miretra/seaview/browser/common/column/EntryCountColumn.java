package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.metric.Metric;
import com.miretra.foundation.dependency.ChildIterator;
import com.miretra.foundation.dependency.DependencyMetrics;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.widgets.table.BarRenderer;

import java.awt.Color;
import java.text.NumberFormat;

/**
 * Displays the relative number of entries of a metric.
 */
public class EntryCountColumn extends AbstractItemColumn {

  /**
   * Package-private so OffenderColumn can read it.
   */
  final Metric metric;

  public EntryCountColumn(Metric metric) {

    this.metric = metric;

    // configure column class and width, to inherit from parent
    setColumnClass(Number.class);
    setPreferredWidth(200);
    getSortOptions().setSortable(false);

    setTitle("#Entries");
    setDescription("Number of items contained by this item that have a valid value for this metric (measured relative to the siblings of this item)");

    setRenderer(new BarRenderer(Color.blue));

  }

  /**
   * Returns the entry count of the metric for a view node, or 0 if it has none
   */
  private int entryCount(ViewNode item) {

    DependencyMetrics metrics = item.metrics(metric);
    // Uses value 3, titled #Entries in MetricValueColumn, truncated to int. A node without metrics
    // counts as 0.
    return (metrics == null) ? 0 : metrics.getValueAt(3).intValue();

  }

  /**
   * Returns the entry count relative to the largest entry count
   * among the item and its children.
   */
  @Override
  public Object computeValue(ViewNode item) {

    // Starting maxNoe at the item's own count keeps the ratio at most 1. For example, 4 entries
    // with a child holding 16 gives 0.25.
    int noe = entryCount(item), maxNoe = noe;

    // calculate the largest size in the set of children
    if (item.getChildren() != null) {

      ChildIterator it = item.childIterator();
      while (it.hasNext()) {

        int noe2 = entryCount(it.next());
        if (noe2 > maxNoe)
          maxNoe = noe2;

      }
    }

    // When every count is zero the result is 0 instead of NaN.
    double euRat = maxNoe == 0 ? 0 : (double) noe / (double) maxNoe;

    return new Double(euRat);

  }

  @Override
  public String getText(Object value) {

    // The value must be a ViewNode. The text shows the absolute count, while the cell value is the
    // ratio.
    ViewNode item = (ViewNode) value;
    int noe = entryCount(item);

    return "#Entries = " + NumberFormat.getInstance().format(noe);

  }

}
