package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.hiView.ViewElement;
import com.miretra.foundation.hiView.ViewFrame;

/**
 * Callback interface for traversing models.
 */
public interface ModelVisitor {  

  /**
   * Called when visting a generic element.
   */
  public void visitElement(ViewElement e);


  /**
   * Called when visting a Node.
   */
  public void visitNode(Node n);


  /**
   * Called when visting an Edge.
   */
  public void visitEdge(Edge e);


  /**
   * Called when visting a Hierarchy.
   */
  public void visitHierarchy(Hierarchy h);


  /**
   * Called when visting a ViewFrame.
   */
  public void visitFrame(ViewFrame f);


  /**
   * Called when visting a Graph.
   */
  public void visitGraph(Graph g);


  /**
   * Called when visting a Layer.
   */
  public void visitLayer(com.miretra.foundation.layering.runtime.RuntimeLayer l);


  /**
   * Called when visting a LayerNode.
   */
  public void visitLayerNode(com.miretra.foundation.layering.runtime.LayoutCell ln);


  /**
   * Called when visting an object.
   */
  public void visitObject(Object ob);


  /**
   * Called to query if this visitor is interested in a
   * given element. Return true to accept the element, or
   * false to block it.
   */
  public boolean accepts(ViewElement e);
}
