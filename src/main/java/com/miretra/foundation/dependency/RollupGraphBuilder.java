package com.miretra.foundation.dependency;

/**
 * Graph builder that rolls nodes up to the direct children of the node the
 * graph is built from.
 * 
 */
public class RollupGraphBuilder extends AbstractGraphBuilder {

  /**
   * Constructs a RollupGraphBuilder that will match only direct children of the
   * supplied node.
   * 
   * @see AbstractGraphBuilder#matches(ViewNode, ViewNode)
   */
  public RollupGraphBuilder() {
    // Defaults to direct matching, which also descends into secondary nodes.
    this(true);
  }

  /**
   * Constructs a RollupGraphBuilder.
   * 
   * @param directOnly
   *          if true, match any node whose parent is the supplied node and
   *          descend into secondary nodes. If false, the node must also be
   *          among its parent's children, and secondary nodes are skipped.
   * 
   * @see AbstractGraphBuilder#matches(ViewNode, ViewNode)
   */
  public RollupGraphBuilder(boolean directOnly) {
    this.directOnly = directOnly;
  }

  protected boolean descend() {
    // With directOnly false, neither the edges nor the children of secondary nodes are visited.
    return directOnly;
  }

  protected boolean matches(ViewNode node, ViewNode root) {
    if (directOnly)
      return node.getParent() == root;
    else
      return node.getParent() == root && node.getParent().getChildren().contains(node);
  }

  private final boolean directOnly;
}
