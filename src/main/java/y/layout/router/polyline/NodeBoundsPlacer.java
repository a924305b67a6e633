package y.layout.router.polyline;

import y.geom.Location;
import y.geom.Point2DOffset;
import y.geom.Rectangle2D2;
import y.graph.Node;
import y.graph.NodeCursor;
import layout.sequence.LayoutGraph;

/**
 * Registers the bounds of all layout graph nodes with the graph controller and
 * stores the nodes of each {@link GridCell} under {@link DataKeys#NODES}.
 */
class NodeBoundsPlacer extends AbstractPenaltyStage {

  /**
   * Each node is registered as a rectangle built from its center and size. For example, center
   * (100, 50) and size 40 x 20 give x = 80, y = 40.
   */
  public void initialize(RoutingContext2 layerContext,
                         EdgeRouterStage graphController) {
    super.initialize(layerContext, graphController);
    LayoutGraph graph = layerContext.getEdgeInfo();

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      Point2DOffset size = nodeSize(graph, node);

      // all nodes are considered when placing the nodes in the grid cells

      Location nodeLocation = graph.getCenter(node);

      double x = nodeLocation.getX() - size.width * .5;
      double y = nodeLocation.getY() - size.height * .5;

      getGraphController().addItem(new Rectangle2D2(x, y, size.width, size.height), node);
      // Once interrupted, the remaining nodes are not registered.
      if (PenaltyCalculator.interruptFlag != 0) {
        break;
      }
    }
  }

  /**
   * Cells that never reach finishCell have no NODES entry, and get returns null for them.
   */
  public void finishCell(GridCell cell) {
    cell.put(DataKeys.NODES, getGraphController().getNodes(cell));
  }

  /**
   * Hook for subclasses that register a size other than the graph's node size.
   */
  protected Point2DOffset nodeSize(LayoutGraph graph, Node node) {
    return graph.getSize(node);
  }


}
