/*
 * Shows one entry of a range's metrics for each valid view node. The kind given to the constructor
 * picks the title and the number format, and computeValue passes the same kind straight to
 * getValueAt, so the title and the value share one index. Kinds 6 and 7 are formatted as
 * percentages, and every other kind uses the plain locale format.
 */
package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.dependency.DependencyMetrics;
import com.miretra.foundation.dependency.Range;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.widgets.table.NumberRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Displays a metric value, using the long name of the metric
 * as the column description.
 */
public class MetricValueColumn extends AbstractItemColumn {

  /**
   * The range whose metrics are displayed.
   */
  protected final Range metric;

  /**
   * Kind of value to display.
   */
  protected final int kind;

  /**
   * Starts as the locale number format and is replaced only for kinds 6 and 7. The renderer is
   * built from it once, so assigning a new format to this field after construction does not change
   * the renderer.
   */
  protected NumberFormat format;

  public MetricValueColumn(Range metric, int kind) {

    // Columns built through this constructor are not sortable.
    this(metric, kind, false);

  }

  public MetricValueColumn(Range metric, int kind, boolean sortable) {

    this.metric = metric;
    this.kind = kind;

    setColumnClass(Number.class);
    setPreferredWidth(80);
    getSortOptions().setSortable(sortable);

    StringBuffer title = new StringBuffer();
    String longName = metric.getDescription();

    // build up descriptive name in main title bar
    format = NumberFormat.getInstance();

    switch (kind) {

      case 1: {

        title.append(metric.getName());
        break;

      }
      case 2: {

        title.append("Cumulative value").append(metric.getName());

        break;

      }
      case 3: {

        title.append("#Entries ");
        break;

      }
      case 4: {

        title.append("Average value");

        break;

      }
      case 5: {

        title.append("#Violations");
        break;

      }
      case 6: {

        title.append("%Violations");
        // With one fraction digit, a value of 0.0456 shows as 4.6%.
        format = DecimalFormat.getPercentInstance();
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(1);

        break;

      }
      case 7: {

        title.append("%Rot");
        format = DecimalFormat.getPercentInstance();
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(1);

        break;

      }
      case 9: {

        title.append(" ");

        break;

      }
      // Kind 8 and any other kind not listed get an empty title.
      default:
        break;
    }

    setTitle(title.toString());

    // configure renderer
    setRenderer(new NumberRenderer(format));

    setDescription(longName);
    
  }

  @Override
  public Object computeValue(ViewNode item) {

    // get metrics for item, extract appropriate value 
    DependencyMetrics metrics = item.metrics(metric);
    // A node that has no metrics for this range yields null rather than a number.
    return (metrics == null) ? null : metrics.getValueAt(kind);

  }

}
