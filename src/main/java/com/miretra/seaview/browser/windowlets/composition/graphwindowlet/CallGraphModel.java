/*
 * Supplies the call-graph rules to HierarchyGraphSource: which edges it follows, when its root has
 * a hierarchy, and the text shown while no method is selected.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.hiView.ElementNode;
import com.miretra.foundation.model.ElementView;
import com.miretra.foundation.hiView.ModelNode;

/**
 * A hierarchy graph source for the call graph.
 */

public class CallGraphModel extends HierarchyGraphSource  {

  public CallGraphModel(ElementView vb, ModelNode parent, int levels) {
    super(vb, parent, levels);
  }


  @Override
  protected boolean shouldFollow(GraphEdge e) {
    return edgeFilter.acceptsEdge(e, 5);
  }
  
  
  @Override
  public boolean hasHierarchy() {
    // The cast to ElementNode runs only after isContainer returns true, because && stops at a
    // false container check.
    return root.isContainer() && edgeFilter.acceptsElement(((ElementNode)root).getGraphElement());
  }



  @Override
  public String getEmptyMessage() {
    return "Select a method to view its call graph";
  }

}
