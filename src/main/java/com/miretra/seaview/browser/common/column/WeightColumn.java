/*
 * Shows an edge's weight. The column passes itself to the renderer as the label decorator, and
 * decorateLabel formats the weight, aligns it to the right and applies ItemView decoration from
 * the host browser.
 */
package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.graph.Edge;
import com.miretra.seaview.browser.Browser;
import com.miretra.seaview.browser.common.ItemView;
import com.miretra.seaview.browser.common.UsageCalculator;
import com.miretra.widgets.DecoratedLabelRenderer;
import com.miretra.widgets.LabelDecorator;
import com.miretra.widgets.table.Column;

import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Displays the weight of an edge
 */
public class WeightColumn extends Column implements LabelDecorator {

  private final Browser host;

  public WeightColumn(Browser host) {

    this.host = host;

    setTitle("Weight");
    setDescription("Weight");
    setColumnClass(Edge.class);
    setPreferredWidth(60);
    setMaxWidth(80);
    setResizable(false);

    setRenderer(new DecoratedLabelRenderer(this));

    getSortOptions().setSortable(false);

  }

  @Override
  public Object getValue(Object value) {

    return value;

  }

  @Override
  public Comparable getSortKey(Object value) {

    Edge edge = UsageCalculator.asEdge(value);
    // A value that is not an edge gets a null key.
    return edge != null ? new Integer(edge.getWeight()) : null;

  }

  public void decorateLabel(JLabel label, Object value, boolean sel) {

    Edge edge = UsageCalculator.asEdge(value);
    // A value that is not an edge gets null text, and ItemView.decorate is still called, with a
    // null edge.
    label.setText(edge != null ? NumberFormat.getInstance().format(edge.getWeight()) : null);
    label.setHorizontalAlignment(SwingConstants.RIGHT);

    ItemView.decorate(host, edge, label, sel);

  }

  public String textFor(Object obj) {

    // Unlike the label, this text comes from String.valueOf, so a weight of 12345 appears as
    // "12345" without locale grouping.
    return formatWeight(UsageCalculator.asEdge(obj));

  }

  public String formatWeight(Edge weightEdge) {
    return weightEdge == null ? null : String.valueOf(weightEdge.getWeight());
  }

}
