/*
 * A graph node that cannot be moved and shows the names of another HiNode it delegates to;
 * getTarget exposes that delegate. Display names are read from the delegate on each call, with the
 * same flag passed through, so they follow any change to the delegate.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.dependency.HiNode;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.graph.GraphNode;

/**
 * Purpose  : A node that is not movable and takes its names from a delegate
 * node.
 */

public class CellEntityNode extends com.miretra.foundation.dependency.HiNode
                            implements RuntimeNode
{

  /**
   * Builds the new node, adopting a target node as a delegate.
   */
  public CellEntityNode(GraphNode gn, HiNode delegate) {
    super(gn);
    this.delegate = delegate;
  }

  @Override
  protected String getMoveBlockReason(ViewNode left) {
    // The same reason is given for every proposed move, whatever the other node is.
    return "This node is not movable.";
  }

  @Override
  public boolean isMovable() {
    return false;
  }

  @Override
  public String getDisplayName(boolean sg) {
    return delegate.getNodeName(sg);
  }

  @Override
  public String getLongDisplayName(boolean sg) {
    return delegate.getLongNodeName(sg);
  }

  @Override
  public HiNode getTarget() {
    return delegate;
  }

  @Override
  public int getTypeCode() {
    // A fixed type code reported for every node of this class, paired with the type name below.
    return 20;
  }

  @Override
  public String getTypeName() {
    return "Cell Entity Node";
  }

  private final HiNode delegate;

}
