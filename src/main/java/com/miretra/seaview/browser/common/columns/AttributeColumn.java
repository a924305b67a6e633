/*
 * Shows one numeric reading of an attribute for each hierarchy object in a table. The kind number
 * picks both the header text and which value getValue(kind) returns. The constructor fixes the
 * header, the tooltip (the attribute's description) and a number renderer, and valueOf then looks
 * the attribute up on each row object.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.Attribute;
import com.miretra.foundation.hiView.AttributeValue;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.widgets.tables.NumberCellRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class AttributeColumn extends HiViewColumn {

  protected final Attribute attribute;
  protected final int kind;
  protected NumberFormat format;

  public AttributeColumn(Attribute attribute, int kind) {
    this(attribute, kind, false);
  }

  public AttributeColumn(Attribute attribute, int kind, boolean canSort) {
    this.attribute = attribute;
    this.kind = kind;

    setValueClass(Number.class);
    setPreferredWidth(50);
    setMaxWidth(200);
    getSorter().setEnabled(canSort);

    StringBuffer buff = new StringBuffer();
    String tooltiptext = attribute.getDescription();

    // Starts with the default grouping number format. Kinds 6 and 7 replace it with a percent
    // format showing one fraction digit, so 0.1234 renders as 12.3% in an English locale.
    format = NumberFormat.getInstance();

    // A kind with no case here, such as 8, appends nothing to the header.
    switch (kind) {
      case 3: buff.append("#Entries ");
        break;
      case 5: buff.append("#Violations");
        break;
      case 6: buff.append("%Violations");
        format = DecimalFormat.getPercentInstance();
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(1);
        break;
      case 1: buff.append(attribute.getName());
        break;
      case 2:
        buff.append("Cumulative value").append(attribute.getName());
        break;
      case 4: buff.append("Average value");
        break;
      case 7:
        buff.append("%Rot");
        format = DecimalFormat.getPercentInstance();
        format.setMinimumFractionDigits(1);
        format.setMaximumFractionDigits(1);
        break;
      case 9: buff.append(" ");
        break;
    }

    setHeader(buff.toString());
    // The renderer is built after the switch so that it gets the format chosen there.
    setCellRenderer(new NumberCellRenderer(format));
    setTooltipText(tooltiptext);

  } // constructor

  public Object valueOf(HiViewObject object) {
    AttributeValue value = object.getAttributeValue(attribute);
    // An object without a value for this attribute yields an empty cell rather than failing.
    return value==null? null : value.getValue(kind);
  } // valueOf

} // AttributeColumn
