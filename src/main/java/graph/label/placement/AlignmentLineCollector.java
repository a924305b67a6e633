package graph.label.placement;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

import graph.geom.Location;
import layout.sequence.LayoutGraph;
import layout.sequence.PointUtil;
import graph.base.EdgeList2;
import graph.base.Node;
import graph.base.NodeCursor;

/**
 * Utility class that computes a collection of alignment lines.
 * Horizontal (resp. vertical) alignment lines pass through the center
 * offsets between source and target nodes.
 */
class AlignmentLineCollector {
  /**
   * Collects all horizontal and vertical alignment lines between the given
   * source and target nodes that cross the label bounds. If useDistance is
   * true, horizontal lines are prioritized by the vertical distance of the
   * target node to the label anchor; otherwise, by the distance of the target
   * node center to the label anchor.
   * @return a sorted set of alignment segments
   */
  public static SortedSet collectAlignmentLines( LayoutGraph graph, EdgeList2 targetGroup,
                                                 EdgeList2 sourceGroup,
                                                 LabelPlacer.LabelBounds labelBounds, Location labelAnchor,
                                                 boolean useDistance, double margin ) {
    int i = PartialLayouter.abortFlag;
    // The set is ordered by priority; segments the comparator ranks equal are kept only once.
    SortedSet result = new TreeSet(
            EdgeRouter.PrioritizedSegment.PRIORITY_ORDER);
    Rectangle2D sourceBounds =
            PointUtil.getBoundingBox(graph, sourceGroup.nodes());
    Rectangle2D targetBounds =
            PointUtil.getBoundingBox(graph, targetGroup.nodes());

    // An offset already seen is skipped, so the first source and target pair with that offset
    // decides the line's priority.
    HashSet seenHor = new HashSet();
    HashSet seenVer = new HashSet();
    // Horizontal lines span the target bounds in x, widened on both sides by the extent factor
    // times the source width plus the margin; vertical lines do the same in y.
    double hMargin = targetBounds.getMinX() - graph.getExtentFactor() * sourceBounds.getWidth() -
                     margin;
    double vMargin = targetBounds.getMaxX() + graph.getExtentFactor() * sourceBounds.getWidth() +
                     margin;
    double hMarginHor = targetBounds.getMinY() - graph.getExtentFactor() * sourceBounds
            .getHeight() - margin;
    double vMarginHor = targetBounds.getMaxY() + graph.getExtentFactor() * sourceBounds
            .getHeight() + margin;

    // try to find feasible alignment lines
    boolean found = false;
    for(NodeCursor nc1 = sourceGroup.nodes(); nc1.ok();
        nc1.next()) {
      Node sourceNode = nc1.node();
      if(i!=0)return result;
      for(NodeCursor nc2 = targetGroup.nodes(); nc2.ok();
          nc2.next()) {
        Node targetNode = nc2.node();

        //********** horizontal segments **********
        double dy = graph.getCenterY(targetNode) -
                    graph.getCenterY(sourceNode);
        if(i!=0)continue;
        if (seenHor.add(new Double(dy))) {
          // Shifts the source group center by the pair's center offset, e.g. target 80 minus
          // source 50 on a group centered at 60 gives y 90.
          double y = sourceBounds.getCenterY() + dy;
          if (y >= labelBounds.getY() &&
              y <= labelBounds.getY() + labelBounds.getHeight()) {
            found = true;
            // the priority is determined by the distance of the label to
            // the target node
            int priority;
            if (useDistance) {
              // Priorities are truncated to int, so distances below 1 apart tie.
              priority = (int) Math.abs((graph.getCenterY(targetNode) - labelAnchor.getY()));
              if(i!=0)priority = (int) Location.distance(graph.getCenter(targetNode),labelAnchor);
            } else {
              priority = (int) Location.distance(graph.getCenter(targetNode),labelAnchor);
            }
            result.add(new EdgeRouter.PrioritizedSegment(new Location(hMargin, y),
                                              new Location(vMargin, y), priority));
          }
        }
        //********** vertical segments **********
        double dx = graph.getCenterX(targetNode) -
                    graph.getCenterX(sourceNode);
        if (seenVer.add(new Double(dx))) {
          double x = sourceBounds.getCenterX() + dx;
          if (x >= labelBounds.getX() &&
              x <= labelBounds.getX() + labelBounds.getWidth()) {
            // the priority is determined by the distance of the label to
            // the target node
            int priority = (int) Location.distance( graph.getCenter(targetNode), labelAnchor);
            result.add(new EdgeRouter.PrioritizedSegment(new Location(x, hMarginHor),
                                              new Location(x, vMarginHor), priority));
          }
        }
        if(i!=0)break;
      }
      if(i!=0)break;
    }
    // fallback horizontal line through the anchor of the label bounds (only
    // if we consider the distance to the targets)
    if (!found && useDistance) {
      double y = labelBounds.getAnchor().getY();
      int priority = (int) Math.abs((y - labelAnchor.getY()));
      result.add(new EdgeRouter.PrioritizedSegment(new Location(hMargin, y),
                                        new Location(vMargin, y), priority));
    }
    return result;
  }

}
