/*
 * Shows one end of an edge, chosen by direction, whatever form the edge arrives in: a hierarchy
 * edge, an edge entry or a raw graph edge. Other objects fall back to the hierarchy lookup
 * inherited from NodeTextColumn. Sorting and display text both go through computeValue, so they
 * always agree with the endpoint shown.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewEdge;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.modules.MSModule;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.util.ColumnSorter;
import com.miretra.util.model.ModelItem;

/**
  *  Displays the from or to endpoint (defined by direction) of an edge.
  */
public class EndpointColumn extends NodeTextColumn {

  public final byte direction;

  public EndpointColumn(NodeTextRenderer renderer, byte direction) {

    super(renderer);

    this.direction = direction;

    // Direction 0 is labelled From; any other value is labelled To.
    this.setHeader(direction==0? "From" : "To");
    this.setSorter(new ColumnSorter(this));

  } // constructor

  public Object computeValue(Object srcValue) {

    if (srcValue instanceof HiViewEdge) {
      return ((HiViewEdge)srcValue).getEndpoint(direction);
    }

    if (srcValue instanceof EdgeEntry)
      return ((EdgeEntry)srcValue).getEndpoint(direction);

    if (srcValue instanceof Edge) {
      // A raw edge yields the model item behind the endpoint, which need not be a hierarchy
      // object.
      ModelItem value = ((Edge)srcValue).getEndpoint(direction).item;
      return value instanceof HiViewObject? (HiViewObject)value : value;
    }

    return super.computeValue(srcValue);

  }

  public Comparable getSortKey(Object srcValue) {

    // allows the sorter to compare arbitarty objects
    return String.valueOf(this.computeValue(srcValue));
  }

  public String getDisplayText(Object srcValue) {
    return MSModule.formatForDisplay(
            String.valueOf(this.computeValue(srcValue)),
            AppFactory.getInstance().getSettings().getDisplayFormat()
    );
  }

} // EndpointColumn
