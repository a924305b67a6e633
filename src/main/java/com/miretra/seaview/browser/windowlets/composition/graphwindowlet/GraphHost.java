package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.diagram.GraphSource;
import com.miretra.foundation.hiView.ModelNode;

/**
 * Hosts a graph view.
 */
public interface GraphHost {
  
  /**
   * DiagramWindowlet calls this on every mouse press in its canvas.
   */
  public void onGraphChanged();
  
  /**
   * Graph component should call this when it needs to be cleared
   */
  public void clear();

  /**
   * To tell the host to show a specific node
   */
  public void showNode(ModelNode node );
  
  /**
   * May return null. SelectableGraphWindowlet then sends no selection.
   */
  public GraphSource getGraph();
  
}
