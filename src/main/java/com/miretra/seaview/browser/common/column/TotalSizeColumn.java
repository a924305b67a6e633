/*
 * Adds a second value to the relative-size bar of RelativeSizeColumn: the relative size scaled by
 * the metric's index-7 value. It also appends the metric's total and that percentage to the size
 * text.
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
 * Displays the total and relative size of the item, alongside another
 * summary metric.
 */
public class TotalSizeColumn extends RelativeSizeColumn {

  private final Metric metric;
  private final NumberFormat countFormat;
  private final NumberFormat percentFormat;

  public TotalSizeColumn(Metric metric) {

    this.metric = metric;

    // title
    setTitle("Size and " + metric.getName());
    // long description
    setDescription(getTitle());

    setRenderer(new BarRenderer(Color.blue, Color.red));

    countFormat = NumberFormat.getInstance();
    percentFormat = DecimalFormat.getPercentInstance();
    percentFormat.setMinimumFractionDigits(1);
    percentFormat.setMaximumFractionDigits(1);

  }

  @Override
  public Object computeValue(ViewNode item) {

    DependencyMetrics metrics = item.metrics(metric);

    if (metrics != null) {

      // The metric's value at this index must be a Double, or this cast fails.
      Double rot = (Double) metrics.getValueAt(7);
      Double relSize = (Double) super.computeValue(item);

      // For example, a relative size of 0.25 and a value of 0.4 give 0.1.
      double totalRelSize = relSize*rot;

      return new Double[] { relSize, new Double(totalRelSize) };

    }
    else
      return null;
    
  }

  @Override
  public String getText(Object value) {

    // The parent casts the value to ViewNode for the "Size = n" text, and the remaining text is
    // added after it, as in " Total name = 340 (12.5%)".
    StringBuffer sb = new StringBuffer(super.getText(value));
    
    DependencyMetrics metrics = ((ViewNode)value).metrics(metric);
    
    if (metrics!=null) {

      sb.append(" Total ");
      sb.append(metric.getName());
      sb.append(" = ");
      
      sb.append(countFormat.format(metrics.getValueAt(2)));
      sb.append(" (");
      sb.append(percentFormat.format(metrics.getValueAt(7)));
      sb.append(")");

    }
      
    return sb.toString();
    
  }

}
