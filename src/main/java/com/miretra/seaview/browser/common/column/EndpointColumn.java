package com.miretra.seaview.browser.common.column;

import com.miretra.foundation.dependency.TreeModel;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.Edge;
import com.miretra.seaview.browser.common.ItemView;
import com.miretra.util.ColumnRenderer;
import com.miretra.foundation.graph.GraphNode;

/**
 * Extends ItemColumn to show the start or end point of 
 * a dependency edge.
 */
public class EndpointColumn extends ItemColumn {

  /**
   * This index is passed to nodeAt, endAt and endpoint. 0 means the start and is titled From. For
   * EndpointPair values it must be 0 or 1.
   */
  public final byte end;

  /**
   * @param view
   * @param end 0 for the start of the edge, otherwise the end
   */
  public EndpointColumn(ItemView view, byte end) {

    super(view);

    this.end = end;

    // header
    setTitle(end == 0 ? "From" : "To");

    // have endpoint renderers, for treemodels and edges
    setRenderer(new ColumnRenderer(this));

  }

  /**
   * The endpoint column can support columns derived from the TreeModel,
   * the EndpointPair or the edge (directly).
   */
  @Override
  public Object getValue(Object value) {

    // TreeModel and EndpointPair are tested before Edge. Values of none of these types go through
    // the item-column handling.
    if (value instanceof TreeModel)
      return ((TreeModel) value).nodeAt(end);

    else if (value instanceof EndpointPair)
      return ((EndpointPair) value).endAt(end);

    else if (value instanceof Edge) {

      GraphNode node = ((Edge) value).endpoint(end).node;
      return node instanceof ViewNode ? (ViewNode) node : node;

    }
    else
      return super.getValue(value);

  }

  /**
   * Sorts by the string form of the endpoint
   */
  @Override
  public Comparable getSortKey(Object value) {

    // Sort key and text both use the endpoint's string form, so a null endpoint becomes "null"
    // instead of failing.
    return String.valueOf(getValue(value));

  }

  /**
   * Uses the string form of the endpoint as plain text.
   */
  @Override
  public String getText(Object value) {

    return String.valueOf(getValue(value));
  }

}
