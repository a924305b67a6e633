package layout.tree;

import y.base.DataAcceptor;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import layout.sequence.LayoutGraph;
import layout.sequence.PortConstraints;

/**
 * Arranges the subtree of a root node as a tree that begins at the root node
 * and follows all of its children edges.
 * The port constraints of the root node are applied to the resulting arrangement.
 * The visitor created by this placer assigns this placer to every node of the subtree.
 */
public class SubtreeLayerer extends NodeAligner {

  /**
   * Only the identity orientation is used; this placer has no constructor taking another
   * orientation.
   */
  public SubtreeLayerer () {
    super(Orientation.IDENTITY);
  }
  /**
   * Returns -2 for every node.
   */
  protected byte sideOf(Node node) {
    return -2;
  }

  /**
   * Create the complete subtree arrangement for the given root node
   * and all its children.
   */
  protected ShapeTransformer createNode(Node rootNode, byte side) {
    ShapeTransformer nodeLayout = nodeFor(rootNode);
    // A leaf skips the loop, so its shape is just its own node, which still goes through the
    // constraint step below.
    if(rootNode.outDegree() > 0) {
      // traverse subtree
      for(EdgeCursor ec = rootNode.outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        ShapeTransformer childLayout = addNode(e.target());
        // add the child's subtree to this layout
        nodeLayout.combine(childLayout);
        // connect the child's subtree with the root node
        PathBounds.TargetPathBounds edgeLayout = newEdgeLayout(e, childLayout);
        // For each child edge: set the target index, flush the child's shape, then append the
        // target point. Keep this order.
        edgeLayout.setTargetIndex(0);
        // route the edge.
        childLayout.flush();
        edgeLayout.appendTargetPoint();
      }
    }
    // now apply specified constraints
    // nodeLayout is the root node's subtree shape
    applyLayerConstraints(rootNode, side, nodeLayout);
    return nodeLayout;
  }

  /**
   * Apply the specified port placement constraints to the subtree arrangement
   * @param rootNode root node of the subtree
   * @param side the side the subtree is assigned to
   * @param subtreeLayout the current subtree arrangement
   */
  private void applyLayerConstraints(Node rootNode, byte side, ShapeTransformer subtreeLayout) {
    // A node with no incoming edge, such as the overall root, gets no constraints and is not
    // flushed here.
    if(rootNode.firstInEdge() == null) {
      return;
    }
    PortConstraints layerConstraints = resolvePlacement(rootNode);
    final PathBounds.NodePathBounds nodeRoute = newNodeRoute(rootNode, subtreeLayout);
    // Only sides 0 to 3 are handled. Any other value skips every port adjustment, but the layout
    // is still flushed below.
    switch(side) {
      case 0:
        // restrict the port range based on allowed port sides
        switch(layerConstraints.getSide()) {
          case 2:
            nodeRoute.moveTargetBy(0, true);
            nodeRoute.shrinkTargetBy(0, true);
            break;
          case 4:
            nodeRoute.shrinkSourceBy(0, true);
            break;
          case 8:
            nodeRoute.shrinkTargetBy(0, true);
            break;
        }

        // assign the port range according to allowed port side
        nodeRoute.moveSource(1);
        break;

      case 1:
        // restrict the port range based on allowed port sides
        switch(layerConstraints.getSide()) {
          case 1:
            nodeRoute.moveSourceBy(1, true);
            break;
          case 2:
            nodeRoute.moveTargetBy(0, true);
            break;
          case 8:
            nodeRoute.shrinkTargetBy(0, true);
            nodeRoute.moveSourceBy(1, true);
            break;
        }

        // assign the port range according to allowed port side
        nodeRoute.shrinkSource(1);
        break;

      case 2:
        // restrict the port range based on allowed port sides
        switch(layerConstraints.getSide()) {
          case 1:
            nodeRoute.moveSourceBy(0, true);
            nodeRoute.shrinkTargetBy(1, true);
            break;
          case 4:
            nodeRoute.shrinkSourceBy(0, true);
            break;
          case 8:
            nodeRoute.shrinkTargetBy(1, true);
            break;
        }

        // assign the port range according to allowed port side
        nodeRoute.moveTarget(1);
        break;

      case 3:
        // restrict the port range based on allowed port sides
        switch(layerConstraints.getSide()) {
          case 1:
            nodeRoute.moveSourceBy(0, true);
            break;
          case 2:
            nodeRoute.moveTargetBy(0, true);
            break;
          case 4:
            nodeRoute.shrinkSourceBy(0, true);
            nodeRoute.moveSourceBy(1, true);
            break;
        }

        // assign the port range according to allowed port side
        nodeRoute.shrinkTarget(1);
        break;
    }
    // Reached whenever the root has an incoming edge, even when side matched no case.
    subtreeLayout.flush();
  }

  /**
   * Creates an instance of a visitor that traverses the subtree rooted at
   * <code>currentRoot</code> visiting every node below it once.
   * Each of these nodes is set in the first {@link DataAcceptor} passed to
   * the {@link TreeVisitor#visit} method of the returned visitor,
   * the value is set to this placer.
   * No other nodes are passed to the data acceptor of the visitor.
   * <p>
   * The traversal implements a depth-first search starting at the specified
   * <code>currentRoot</code> and following only the outgoing edges of the nodes.</p>
   * @see AssistantPlacer
   */
  public TreeVisitor createNodeLabel(final PortContext portContext, final LayoutGraph layout, final Node currentRoot) {
    // Only nodes strictly below currentRoot are set. currentRoot itself and the edge and rank
    // acceptors are left untouched.
    return new TreeVisitor () {
      public void visit(DataAcceptor nodeMap, DataAcceptor edgeMap, DataAcceptor rankMap) {
        visitChildren(currentRoot, nodeMap);
      }

      private void visitChildren(Node rootNode, DataAcceptor result) {
        // Recursion goes one level deeper per tree level along out edges. A node reached by
        // several paths is set again with the same value.
        for(Edge edge = rootNode.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
          result.set(edge.target(), SubtreeLayerer.this);
          visitChildren(edge.target(), result);
        }
      }

      // There is nothing to undo, because visit only writes to the acceptor and leaves the graph
      // unchanged.
      public void finish() {
      }
    };
  }

}
