/*
 * Shows the usage of each edge through a graph node renderer. The cell value is the row object
 * itself, left for the renderer to interpret.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewEdge;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.GraphNodeRenderer;
import com.miretra.widgets.DelegatingCellRenderer;
import com.miretra.widgets.tables.ColumnSpec;

/**
 * Displays the usage of each dependency.
 */
public class UsageColumn extends ColumnSpec {

  private final GraphNodeRenderer renderer;

  public UsageColumn(BrowserController controller) {
    this.setHeader("Usage");
    this.setValueClass(Edge.class);
    this.setPreferredWidth(100);
    this.setMaxWidth(100);
    this.setSortable(false);

    this.renderer = new GraphNodeRenderer(controller);
    this.setCellRenderer(new DelegatingCellRenderer(renderer));
  } // constructor

  public Object computeValue(Object srcValue) {
    return srcValue;
  }

  public Comparable getSortKey(Object srcValue) {

    // Hierarchy edges are unwrapped to their graph edge so both forms sort by the renderer's usage
    // value; anything else falls back to the inherited sort key.
    Edge edge = null;
    if (srcValue instanceof HiViewEdge)
      edge = ((HiViewEdge)srcValue).getEdge();
    else if (srcValue instanceof Edge)
      edge = (Edge)srcValue;

    return edge!=null ? renderer.usageOf(edge) : super.getSortKey(srcValue);
  } // getSortKey

} // UsageColumn
