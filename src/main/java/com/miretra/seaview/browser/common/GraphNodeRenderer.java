/*
 * Renders dependency edges as labels, with their text, icon and level style. A value is first
 * reduced to an Edge, either held by an EdgeHolder or given directly. The text comes from the node
 * index of the language's first graph type, and the icon comes from the language's icon set.
 * Styling is shared with NodeTextRenderer.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.EdgeHolder;
import com.miretra.foundation.hiView.NodeIndex;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.LabelRenderer;
import com.miretra.widgets.icons.IconFactory;

import javax.swing.Icon;
import javax.swing.JLabel;

public class GraphNodeRenderer implements LabelRenderer {

  private final BrowserController controller;

  private final NodeIndex labelFormatter;

  public GraphNodeRenderer(BrowserController controller) {
    this.controller = controller;
    // Taken once, from the first graph type of the language current at construction.
    this.labelFormatter = controller.getPerspective().getLanguage().getGraphTypes()[0].getNodeIndex();
  }

  @Override
  public void render(JLabel label, Object value, boolean selection) {

    Edge node = resolveNode(value);

    // A value that yields no edge gets no icon and null text.
    Icon icon = node == null ? null
        : IconFactory.forIconSet(controller.getPerspective().getLanguage().getIconSet()).getIcon(
            node);

    label.setText(textOf(node));
    label.setIcon(icon);

    // A null edge is styled as level 2, which means the default font and colour.
    NodeTextRenderer.applyStyle(controller, node, label, selection);

  }

  public String textOf(Edge node) {
    return node == null ? null : labelFormatter.labelOf(node);
  }

  @Override
  public String getText(Object value) {
    return textOf(resolveNode(value));
  }

  /** The usage of the dependency as this renderer shows it, which sorting compares. */
  public String usageOf(Edge edge) {
    // Sorting compares exactly the displayed label text.
    return textOf(edge);
  }

  /**
   * Returns the edge held by or given as the value, or null if there is none.
   */
  public static Edge resolveNode(Object value) {

    // EdgeHolder is checked first, so a value that is both a holder and an edge yields the held
    // edge.
    if (value != null && value instanceof EdgeHolder) {
      return ((EdgeHolder) value).getEdge();
    } else if (value != null && value instanceof Edge) {
      return (Edge) value;
    } else {
      return null;
    }
  }

}
