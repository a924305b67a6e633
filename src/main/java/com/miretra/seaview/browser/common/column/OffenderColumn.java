/*
 * Takes the entry-count ratio from EntryCountColumn and pairs it with a second value, the ratio
 * scaled by the metric's index-6 value. It also extends the parent's text with the offender count
 * and the frequency.
 */
package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.metric.Metric;
import com.miretra.foundation.dependency.DependencyMetrics;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.widgets.table.BarRenderer;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A column that displays an entry count relative to the frequency of 
 * violations of a particular metric.
 */
public class OffenderColumn extends EntryCountColumn {

  private final NumberFormat countFormat;
  private final NumberFormat percentFormat;

  public OffenderColumn(Metric metric) {

    super(metric);

    // configure column class and width, to inherit from parent
    setColumnClass(Number.class);
    setPreferredWidth(200);
    getSortOptions().setSortable(false);

    setTitle("Frequency of offense");
    setDescription("Number of items contained by this item that have a valid value for this metric (measured relative to the siblings of this item)");

    setRenderer(new BarRenderer(Color.blue, Color.red));

    countFormat = NumberFormat.getInstance();
    percentFormat = DecimalFormat.getPercentInstance();
    percentFormat.setMinimumFractionDigits(1);
    percentFormat.setMaximumFractionDigits(1);

  }

  @Override
  public Object computeValue(ViewNode item) {

    // The parent divides the item's entry count by the largest entry count among the item and its
    // children.
    Double value = (Double) super.computeValue(item);

    if (value>0) {

      // A positive ratio means the entry count is non-zero, and entryCount returns non-zero only
      // when metrics exist, so this lookup is not null here. For example, a ratio of 0.5 and a
      // value of 0.2 give a frequency of 0.1.
      double frequency = item.metrics(metric).getValueAt(6).doubleValue()*value;
      return new Double[] { value, new Double(frequency) };

    }
    else
      return value;

  }

  @Override
  public String getText(Object value) {

    // The parent casts the value to ViewNode and supplies the "#Entries = n" text, so the value
    // must be a view node.
    StringBuffer sb = new StringBuffer(super.getText(value));
    
    DependencyMetrics metrics = ((ViewNode)value).metrics(metric);
    
    if (metrics!=null) {

      sb.append(" #Offenders ");
      sb.append(" = ");
      
      sb.append(countFormat.format(metrics.getValueAt(5)));
      sb.append(" Frequency = ");
      sb.append(percentFormat.format(metrics.getValueAt(6)));
      
    }
      
    return sb.toString();
    
  }

}
