/*
 * Lays out a node's subtree by putting its children along a shared spine and routing orthogonal
 * edges to them. createNode handles a node with no outgoing edges by only building its route.
 * Otherwise it places the first child, then takes the remaining children two at a time and merges
 * each into the first child's shape while tracking extents. It then aligns the node against that
 * range and attaches the children. applyEdgeStyle, the last step for every node, builds the node's
 * own route and adjusts the path ends according to the side and the node's constraint mask.
 */
package layout.tree;

import geom.Point2;
import graph.Edge;
import graph.Node;
import layout.sequence.PortConstraints;

/**
 * Places the children of a node along a common spine and connects
 * them with orthogonal edge paths.
 */
public class OrthogonalRouter2 extends NodeAligner {

  /**
   * Applied to the node and its children in createNode at half the spacing; CENTER unless setStyle
   * changes it.
   */
  private Alignment style = Alignment.CENTER;

  public OrthogonalRouter2() {
    this(Orientation.IDENTITY);
  }

  public OrthogonalRouter2(Orientation o) {
    super(o);
  }

  /**
   * Every node reports side 0 here.
   */
  protected byte sideOf(Node n) {
    return 0;
  }

  /**
   * Places n's children along a spine and returns n's shape combined with theirs; a node without
   * outgoing edges only gets its own route.
   */
  protected ShapeTransformer createNode(Node n, byte side) {
    ShapeTransformer auxPort, preAuxPort = null, 
        self = nodeFor(n);

    if (n.getFirstOutEdge() == null) {
      applyEdgeStyle(n, side, self);
      return self;
    }

    Point2 top = new Point2(0.0), bot = new Point2(0.0),
      last = new Point2(top.getX());

    self.pointNearStart(top, distance);
    self.applyModification();

    // set up the new "spine"

    double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
    
    Edge e = n.getFirstOutEdge();
    ShapeTransformer targetNode = addNode(e.getTarget());
    targetNode.flush();
    // The first child is clipped near top and writes its centre into bot, so the loop below starts
    // from the first child's position.
    targetNode.pointNearCenterClipped(top, distance/2);
    targetNode.pointNearCenter(bot, distance/2);
    PathBounds.TargetPathBounds ym = newEdgeLayout(e, targetNode);
    ym.moveSource(0);
    ym.appendTargetPoint();
    
    // min and max collect the smallest and largest getMinX over every child placed, and this is
    // later passed to alignToSide.
    min = Math.min(min, targetNode.getMinX());
    max = Math.max(max, targetNode.getMinX());

    // The first child's path coordinate becomes the vertical offset used when the parent is
    // aligned.
    double modY = ym.getPathPoints().getCoordinate();

    targetNode.flush();
    targetNode.moveToStart(bot);
    targetNode.moveToEnd(last);
    // preAuxPort always holds the shape placed just before the current pair, so each new child can
    // be set against it.
    preAuxPort = targetNode;

    // children are handled in pairs: nextEdge and, if present, nextNext
    for (e=n.getFirstOutEdge();e!=null;) {
      Edge nextEdge = e.getNextOutEdge();
      if (nextEdge == null) {
        break;
      }
      Edge nextNext = nextEdge.getNextOutEdge();
      auxPort = addNode(nextEdge.getTarget());
      ShapeTransformer nextAuxPort = null;
      if (nextNext != null) {
        nextAuxPort = addNode(nextNext.getTarget());
      }
      Point2 auxBot;
      if (nextAuxPort != null) {
        nextAuxPort.pointNearCenterClipped(top, distance/2);
        // With a following child, the baseline is the larger getMinY of the previous and the
        // following shape; otherwise only the previous shape counts.
        auxBot = new Point2(Math.max(preAuxPort.getMinY(),
                nextAuxPort.getMinY()));
      } else {
        auxBot = new Point2(preAuxPort.getMinY());
      }
      auxPort.pointNearCenterClipped(auxBot, distance/2);

      double honeyTop = bot.distanceTo(auxPort.getPoint(3));
      double honeyMid = bot.distanceTo(new Point2(top.getX(), 
          auxBot.getX(), auxPort.getMinX())); 
      // Moves the child by the smaller of its two distances from bot, less half the spacing.
      // Example: honeyTop 30, honeyMid 20, distance 10 gives a shift of 15.
      auxPort.shiftLeft(Math.min(honeyTop, honeyMid)-distance/2);
      bot.set(top.getX(), auxBot.getX(), auxPort.getMinX());
      if (nextAuxPort != null) {
        nextAuxPort.pointNearCenter(bot, distance/2);
        PathBounds.TargetPathBounds nextY = newEdgeLayout(nextNext, nextAuxPort);
        nextY.moveSource(0);
        nextY.appendTargetPoint();
        min = Math.min(min, nextAuxPort.getMinX());
        max = Math.max(max, nextAuxPort.getMinX());
        nextAuxPort.flush();
        nextAuxPort.moveToStart(bot);
        nextAuxPort.moveToEnd(last);
        // Each child is merged into the first child's shape, which becomes the combined block
        // attached to the parent.
        targetNode.combine(nextAuxPort);
      }

      PathBounds.TargetPathBounds auxY = newEdgeLayout(nextEdge, auxPort);
      auxY.moveSource(0);
      auxY.appendTargetPoint();
      min = Math.min(min, auxPort.getMinX());
      max = Math.max(max, auxPort.getMinX());

      auxPort.flush();
      auxPort.moveToEnd(last);
      auxPort.moveToStart(bot);
      targetNode.combine(auxPort);

      // Skips two edges, because nextEdge and nextNext were both handled in this pass.
      e = nextNext;
      preAuxPort = nextAuxPort;
    }

    style.applyTo(self, nodes, distance/2);
    // The parent's own extents are also included, so the alignment range covers the parent as well
    // as its children.
    min = Math.min(min, self.getMaxY());
    max = Math.max(max, self.getMaxX());

    self.alignToSide(new Point2(min, max, modY));
    self.combine(targetNode);

    applyEdgeStyle(n, side, self);
    return self;
  }

  private void applyEdgeStyle(Node n, byte side, ShapeTransformer self) {
    PathBounds.PairedPathBounds me;
    me = newNodeRoute(n, self);
    self.flush();
    // A node with no incoming edges gets only its route and skips the end adjustments.
    if (n.getFirstInEdge() == null) {
      return;
    }
    PortConstraints pc = resolvePlacement(n);
    // side selects the routing direction, the constraint mask adjusts the path ends
    switch(side) {
    case 0: 
      switch (pc.getConstraintMask()) {
      case 2:
        me.moveTargetBy(0, true);
        me.shrinkSourceBy(0, true);
        break;
      case 4:
        me.shrinkSourceBy(0, true);
        break;
      case 8:
        me.shrinkTargetBy(0, true);
        break;
      default:
        break;
      }
      me.moveTarget(1);
      break;

    case 1:
      switch (pc.getConstraintMask()) {
      case 2:
        me.moveTargetBy(0, true);
        me.shrinkSourceBy(0, true);
        me.moveSourceBy(0, true);
        break;
      case 4:
        me.shrinkSourceBy(0, true);
        me.moveSourceBy(0, true);
        break;
      case 8:
        me.shrinkTargetBy(0, true);
        me.moveSourceBy(0, true);
        break;
      default:
        me.moveSourceBy(0, true);
        break;
      }
      me.moveSource(1);
      break;

    case 2:
      switch (pc.getConstraintMask()) {
        case 2:
          me.moveTargetBy(0, true);
          me.shrinkSourceBy(0, true);
          me.moveSourceBy(0, true);
          me.shrinkSourceBy(1, true);
          break;
        case 4:
          me.shrinkSourceBy(0, true);
          me.moveSourceBy(0, true);
          me.shrinkSourceBy(1, true);
          break;
        case 8:
          me.shrinkTargetBy(0, true);
          me.moveSourceBy(0, true);
          me.shrinkTargetBy(1, true);
          break;
        default:
          me.moveSourceBy(0, true);
          me.shrinkTargetBy(1, true);
          break;
      }
      me.shrinkSource(1);
      break;

    case 3:
      switch(pc.getConstraintMask()) {
        case 1:
          me.moveSourceBy(0, true);
          break;
        case 2:
          me.moveTargetBy(0, true);
          me.shrinkTargetBy(0, true);
          me.moveSourceBy(0, true);
          break;
        case 4:
          me.shrinkSourceBy(0, true);
          me.moveSourceBy(0, true);
          break;
        default:
          me.shrinkTargetBy(0, true);
          me.moveSourceBy(0, true);
          break;
      }
      me.shrinkTarget(1);
      break;

    default:
      break;
    }
    // A second flush applies the end adjustments made above, after the first flush that followed
    // creating the route.
    self.flush();
  }

  public Alignment getStyle() {
    return style;
  }
  
  public void setStyle(Alignment style) {
    this.style = style;
  }
}
