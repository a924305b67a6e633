package y.layout.router.polyline;

import java.util.List;

/**
 * A visitor for the paths found during the search.
 */
public interface PenaltyVisitor {
  /**
   * Visit the path given by the node.
   *
   * @param node The node that gives the path.
   * @param cell The grid cell.
   * @param next The next interval.
   * @param labels The list to work on.
   * @param context Access to the routing data.
   */
  void visitPath(
    SearchNode node, GridCell cell, Box2 next, List labels, RoutingContext context); 
}
