/*
 * Shows an edge's weight by acting as its own label provider. The delegating renderer hands each
 * row object to configureLabel, which resolves it to an edge, writes the locale-formatted weight
 * right-aligned and then applies the controller's decoration. getText and weightText give the
 * plain unformatted number, for example 1234 where the label shows 1,234 in an English locale.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.graph.Edge;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.GraphNodeRenderer;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.widgets.DelegatingCellRenderer;
import com.miretra.widgets.LabelProvider;
import com.miretra.widgets.tables.ColumnSpec;

import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 *  Displays the weight of an edge.
 */
public class WeightColumn extends ColumnSpec implements LabelProvider {

  /**
   * Used only to decorate labels in configureLabel.
   */
  private final BrowserController controller;

  public WeightColumn(BrowserController controller) {

    this.controller = controller;

    this.setHeader("Weight");
    this.setTooltipText("Weight");

    this.setValueClass(Edge.class);
    this.setPreferredWidth(60);
    this.setMaxWidth(80);
    this.setSortable(false);

    this.setCellRenderer(new DelegatingCellRenderer(this));
    this.getSorter().setEnabled(false);

  } // constructor

  public Object computeValue(Object srcValue) {
    return srcValue;
  }

  public Comparable getSortKey(Object srcValue) {

    Edge edge = GraphNodeRenderer.resolveNode(srcValue);

    // Rows that resolve to no edge get a null sort key.
    return edge!=null? (Comparable)new Integer(edge.getWeight()) : null;
  }

  public void configureLabel(JLabel textLabel, Object srcValue, boolean isSelected) {

    Edge edge = GraphNodeRenderer.resolveNode(srcValue);

    // A null edge leaves the label without text, yet decorateLabel is still called with it.
    textLabel.setText(edge!=null? NumberFormat.getInstance().format(edge.getWeight()) : null);
    textLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    NodeTextRenderer.decorateLabel(controller, edge, textLabel, isSelected);

  } // configureLabel

  public String getText(Object srcValue) {
    return weightText(GraphNodeRenderer.resolveNode(srcValue));
  }

  public String weightText(Edge edge) {
    if (edge==null)
      return null;

    return String.valueOf(edge.getWeight());
  }

} // WeightColumn
