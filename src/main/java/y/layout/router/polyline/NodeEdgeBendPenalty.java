package y.layout.router.polyline;

import java.util.Iterator;
import java.util.List;
import layout.sequence.LabelSide;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;
import y.geom.Rectangle2D2;
import y.base.Node;

/**
 * This penalty tries to prevent from routing edges close to nodes.
 */
class NodeEdgeBendPenalty extends PenaltyCalculator {

  /** the penalty to be added to bends */
  private int bendPenalty;
  /** if this calculator process any routings */
  private boolean enabled;
  /** the related nodes of the current cell, cached */
  private List candidateEdges;
  /** the node bounds, for caching */
  private Rectangle2D2 nodeRect;
  
  /**
   * Clears the cached related nodes and node bounds.
   */
  protected void reset() {
    super.reset();
    candidateEdges = null;
    nodeRect = null;
  }
  
  /**
   * Initializes some context-specific settings. 
   */
  protected void initialize(RoutingContext context) {
    super.initialize(context);
    bendPenalty = context.getEdgeInfo().getPenaltySettings().getBendCost();
    // A bend cost of zero or less disables this calculator entirely.
    enabled = bendPenalty > 0;
    nodeRect = context.getLayoutInfo().getNodeBounds(); 
  }
  
  /**
   * Caches the related nodes, see
   * {@link #edgePenalty(SearchNode, GridCell, Box2, EdgeRoutingInfo, double)}
   */
  double[] edgePenalties(SearchNode sourceNode, GridCell target, Box2[] fanBoxes, EdgeRoutingInfo[] routings, double[] ret) {
    // When disabled, this returns all zeros without calling super, so edgePenalty is never
    // reached.
    if(!enabled) { logPenalty("punish bends in node to edge distance", 0, false); return new double[fanBoxes.length];}
    // The related nodes must be cached per source cell before super calls edgePenalty for each fan
    // box.
    candidateEdges = getRelatedEdges(sourceNode.getCell());
    if(candidateEdges.isEmpty()) { logPenalty("punish bends in node to edge distance", 0, false); return new double[fanBoxes.length];}
    return super.edgePenalties(sourceNode, target, fanBoxes, routings, ret);
  }
  
  /**
   * Adds the bend penalty depending on the routing state and on the
   * related nodes.
   */
  protected double edgePenalty(SearchNode sourceSearchNode, GridCell target, Box2 fanBox, EdgeRoutingInfo re, double accuCost) {
    byte state = re.getState();
    double ret = 0;
    // states 0 and 4 get no penalty, state 1 always gets the penalty
    if(state == 4 || state == 0) { logEdgePenalty("punish bends in node to edge distance", ret, false); return ret;}
    if(state == 1) { ret = bendPenalty; logEdgePenalty("punish bends in node to edge distance", ret, false); return ret;}
    // In state 3, a related node that overlaps the node bounds or is not blocked by the search
    // interval triggers the penalty.
    if(state == 3) {
      for(Iterator iter = candidateEdges.iterator(); iter.hasNext(); ) {
        Node relatedNode = (Node) iter.next();
        if(overlapsNode(relatedNode) || !isBlockedBy(sourceSearchNode.getInterval(), sourceSearchNode.getPathLabels(), relatedNode)) {
          ret = bendPenalty;
          logEdgePenalty("punish bends in node to edge distance", ret, false);
          return ret;
        }
      }
      logEdgePenalty("punish bends in node to edge distance", ret, false);
      return ret;
    }
    // In the remaining states, an unblocked node is penalised only if the edge also cannot pass
    // it.
    for(Iterator iter = candidateEdges.iterator(); iter.hasNext(); ) {
      Node relatedNode = (Node) iter.next();
      if(overlapsNode(relatedNode) || (!isBlockedBy(sourceSearchNode.getInterval(), sourceSearchNode.getPathLabels(), relatedNode) && !canPassEdge(re, relatedNode))) {
        ret = bendPenalty;
        logEdgePenalty("punish bends in node to edge distance", ret, false);
        return ret;
      }
    }
    logEdgePenalty("punish bends in node to edge distance", ret, false);
    return ret;
  }
  
  /**
   * Is a certain node completely on a certain side of a certain box?
   * @param series the box
   * @param side the side
   * @param potentialNode the node
   * @return if the node's port bounds are beyond the box on the given
   * side and contained in the box.
   */
  private boolean isBlockedBy(Box2 series, LabelSide side, Node potentialNode) {
    Box2 nodeStart = getPortBounds(potentialNode, side, true);
    // With cut set, the port lies on the node's near side, e.g. for TOP a node with y 20 and
    // height 10 uses 20.
    return isBeyond(nodeStart, series, side) && series.containsBox(nodeStart);
  }
  
  /**
   * Judges if a certain is totally beyond a certain position.
   */
  private boolean isBeyond(Box2 node, Box2 series, LabelSide side) {
    // The 1e-6 tolerance counts a node lying exactly on the series position as beyond it.
    return 
      side == LabelSide.TOP || side == LabelSide.LEFT ?
        node.getPosition() > series.getPosition() - 1e-6 :
        node.getPosition() < series.getPosition() + 1e-6;
  }
  
  
  /**
   * Judges if an edge can jump over a certain node.
   */
  private boolean canPassEdge(EdgeRoutingInfo re, Node potentialNode) {
    LabelSide side = re.getSourceCell();
    Box2 nodeStart = getPortBounds(potentialNode, side, false);
    // The source side is checked first; the target side decides only when the source range neither
    // lies beyond the port nor overlaps it.
    if(isBeyond(re.getSourceRange(), nodeStart, side)) return false;
    if(re.getSourceRange().overlaps(nodeStart, 1e-6)) return true;
    side = re.getTargetCell();
    Box2 nodeEnd = getPortBounds(potentialNode, side, false);
    return isBeyond(re.getTargetRange(), nodeEnd, side);
  }
  
  /**
   * Gets the bounds of one port of a certain node.
   */
  private Box2 getPortBounds(Node node, LabelSide side, boolean cut) {
    NodeLayout rect = getContext().getEdgeInfo().getNodeLayout(node);
    // Without cut, the port lies on the far side: TOP gives 30 for y 20 and height 10, and BOTTOM
    // gives 20.
    if (side.equals(LabelSide.TOP)) {
      return new Box2(rect.getX(), rect.getX() + rect.getWidth(), 
          rect.getY() + (cut ? 0 : rect.getHeight()), true);
    }
    if (side.equals(LabelSide.BOTTOM)) {
      return new Box2(rect.getX(), rect.getX() + rect.getWidth(), 
          rect.getY() + (cut ? rect.getHeight() : 0), true);
    }
    if (side.equals(LabelSide.LEFT)) {
      return new Box2(rect.getY(), rect.getY() + rect.getHeight(), 
          rect.getX() + (cut ? 0 : rect.getWidth()), false);
    }
    else {
      return new Box2(rect.getY(), rect.getY() + rect.getHeight(), 
          rect.getX() + (cut ? rect.getWidth() : 0), false);
    }
  }

  
  private boolean overlapsNode(Node n) {
    return intersectsRect(nodeRect, n);
  }
  
  /**
   * Judges if a certain node, slightly enlarged, intersects another certain rectangle.
   * @return if they intersect
   */
  private boolean intersectsRect(Rectangle2D2 rect, Node potentialNode) {
    LayoutGraph h = getContext().getEdgeInfo();
    Rectangle2D2 bounds = h.getBoundingBox(potentialNode);
    // The node is grown by 1e-6 on each side, so a node that merely touches the rectangle still
    // counts as intersecting.
    Rectangle2D2 nodeRect = new Rectangle2D2(
        bounds.getX() - 1e-6,
        bounds.getY() - 1e-6,
        bounds.getWidth() + 2e-6,
        bounds.getHeight() + 2e-6);
    return nodeRect.intersects(rect);
  }
  
  /**
   * Gets all the related nodes stored in the given cell.
   */
  private static List getRelatedEdges(GridCell cell) {
    // The list holds Node objects, as the cast in edgePenalty relies on.
    return (List) cell.get(DataKeys.RELATED_EDGES);
  }

}
