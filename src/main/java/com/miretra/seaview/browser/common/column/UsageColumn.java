/*
 * Shows how an edge is used, through a renderer decorated by a UsageCalculator. Rows are sorted by
 * that calculator's result for the row's edge.
 */
package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.dependency.TreeModel;
import com.miretra.foundation.graph.Edge;
import com.miretra.seaview.browser.Browser;
import com.miretra.seaview.browser.common.UsageCalculator;
import com.miretra.widgets.DecoratedLabelRenderer;
import com.miretra.widgets.table.Column;

/**
 * Displays the usage of an edge
 */
public class UsageColumn extends Column {

  private final UsageCalculator totalColumn;

  public boolean highlighted;

  public UsageColumn(Browser browser) {

    setTitle("Usage");

    setColumnClass(Edge.class);

    setPreferredWidth(100);
    setMaxWidth(100);

    setResizable(false);

    totalColumn = new UsageCalculator(browser);
    setRenderer(new DecoratedLabelRenderer(totalColumn));

  }

  @Override
  public Object getValue(Object value) {

    // Returns the row object unchanged, so getSortKey and the renderer both work on the row object
    // itself.
    return value;

  }

  @Override
  public Comparable getSortKey(Object value) {

    // two kinds of object may be provided in the column as an object.
    Edge edge = null;

    // A row may hold a TreeModel or a bare Edge, and any other object falls back to the default
    // sort key.
    if (value instanceof TreeModel)
      edge = ((TreeModel) value).getEdge();

    else if (value instanceof Edge)
      edge = (Edge) value;

    return edge != null ? totalColumn.calculate(edge) : super.getSortKey(value);

  }

}
