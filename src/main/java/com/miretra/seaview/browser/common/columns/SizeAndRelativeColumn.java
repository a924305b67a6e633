/*
 * Extends the relative-size bar with a second value from a measure. valueOf returns the
 * sibling-relative size together with that size multiplied by the measure's getValue(7). The
 * display text adds the measure's getValue(2) total and its getValue(7) as a percentage.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.AttributeValue;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Measure;
import com.miretra.widgets.tables.BarCellRenderer;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Displays both size and relative size.
 */
public class SizeAndRelativeColumn extends RelativeSizeColumn {

  private final Measure measure;
  private final NumberFormat sizeFormat;
  private final NumberFormat percentFormat;

  public SizeAndRelativeColumn(Measure measure) {

    this.measure = measure;

    this.setHeader("Size and " + measure.getName());
    this.setTooltipText(this.getHeader());

    this.setCellRenderer(new BarCellRenderer(Color.BLUE, Color.RED));

    sizeFormat = NumberFormat.getInstance();

    percentFormat = DecimalFormat.getPercentInstance();
    percentFormat.setMinimumFractionDigits(1);
    percentFormat.setMaximumFractionDigits(1);

  } // constructor

  public Object valueOf(HiViewObject hvo) {

    AttributeValue value = hvo.getMeasureValue(measure);
    // Objects without this measure give an empty cell.
    if (value==null)
      return null;

    Double localDensity = (Double)value.getValue(7);
    Double levelSize = (Double)super.valueOf(hvo);

    // For example, a relative size of 0.5 and a getValue(7) of 0.2 give the pair {0.5, 0.1}.
    double relativeDensity = levelSize.doubleValue() * localDensity.doubleValue();

    return new Double[]{levelSize, new Double(relativeDensity)};
  } // valueOf

  public String getDisplayText(Object value) {

    // Starts from the inherited "Size = n" text and appends the measure total only when the object
    // has this measure, giving for example "Size = 1,200 Total <name> = 340 (12.5%)" in an English
    // locale.
    StringBuffer r = new StringBuffer(super.getDisplayText(value));

    AttributeValue measureValue = ((HiViewObject)value).getMeasureValue(measure);

    if (measureValue==null)
      return r.toString();

    r.append(" Total ").append(measure.getName()).append(" = ");
    r.append(sizeFormat.format(measureValue.getValue(2)));
    r.append(" (").append(percentFormat.format(measureValue.getValue(7))).append(")");

    return r.toString();
  }

} // SizeAndRelativeColumn
