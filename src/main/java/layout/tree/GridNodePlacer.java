/*
 * GridNodePlacer arranges the children of a root node in rows, using an integer per child from the
 * provider under ROW_PROVIDER_KEY, or row 0 for every child when no provider is registered.
 * createNode sorts the root's outgoing edges by ascending row and places the child shapes in that
 * order, starting a new row below the lowest shape placed so far. After placing the children it
 * applies the configured alignment and gives each edge three routing bounds. Self-edge constraints
 * are applied last. getComparator orders edges by the same row values and breaks ties by the
 * children's x positions after orientation.
 */
package layout.tree;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.geom.Point2;
import y.geom.PointLocation;
import layout.sequence.LayoutGraph;
import layout.sequence.PortConstraints;
import y.util.DataProviderAdapter;

/**
 * Places the children of a node in rows.
 *
 * The row of each child is read from the data provider registered under
 * {@link #ROW_PROVIDER_KEY}; without such a provider all children share row 0.
 */
public class GridNodePlacer extends NodeAligner {

  /**
   * A data provider key that maps node objects to numbers denoting
   * user-defined row assignments.
   */
  public final static Object ROW_PROVIDER_KEY =
          "y.layout.tree.GridNodePlacer.GRID_DPKEY";

  /**
   * Consulted only in createNode, after all children are placed, so replacing it through
   * setAlignment affects later layouts only.
   */
  private NodeAligner.Alignment alignment;

  /**
   * Creates a new <code>GridNodePlacer</code> instance
   * with its default configuration.
   */
  public GridNodePlacer() {
    this(Orientation.IDENTITY);
  }

  /**
   * Creates a new <code>GridNodePlacer</code> instance
   * with the specified <code>Orientation</code>.
   */
  public GridNodePlacer(final Orientation orientation) {
    // The no-argument constructor reaches this one, so the defaults are IDENTITY orientation and
    // RIGHT_OUTSIDE alignment.
    this(orientation, NodeAligner.Alignment.RIGHT_OUTSIDE);
  }

  /**
   * Creates a new <code>GridNodePlacer</code> instance
   * with the specified <code>Orientation</code> and <code>Alignment</code>.
   */
  public GridNodePlacer(final Orientation orientation, NodeAligner.Alignment alignment) {
    super(orientation);
    this.alignment = alignment;
  }

  /**
   * Every node reports ROOT, whatever its position.
   */
  protected byte sideOf(Node node) {
    return ROOT;
  }

  protected ShapeTransformer createNode(Node root, byte side) {
    ShapeTransformer rootShape = nodeFor(root);
    // A root without outgoing edges gets only its self-edge handling; the rest of the method needs
    // at least one outgoing edge because it reads root.firstOutEdge().
    if (root.outDegree() == 0) {
      applyEdgeConstraints(root, side, rootShape);
      return rootShape;
    }

    DataProvider registeredProvider = root.getGraph().getDataProvider(ROW_PROVIDER_KEY);
    final DataProvider rowProvider = registeredProvider != null ? registeredProvider : new DefaultRowProvider();

    // Sorts by ascending row, and equal rows compare as 0. For example, children in rows 2, 0 and
    // 1 end up ordered 0, 1, 2.
    root.sortEdges(new Comparator() {

      public int compare(Object o, Object o2) {
        Edge e1 = (Edge) o;
        Edge e2 = (Edge) o2;
        Node target1 = e1.getTarget();
        Node target2 = e2.getTarget();

        int targetRow1 = rowProvider.get(target1);
        int targetRow2 = rowProvider.get(target2);

        if (targetRow1 == targetRow2) {
          return 0;
        }
        return targetRow1 < targetRow2 ? -1 : 1;
      }
    });

    // Offsets the root by -minY - distance; with minY 5 and distance 10 the offset is -15.
    rootShape.shiftVertically(-rootShape.getMinY() - distance);

    // Holds the largest getMinY among the shapes placed so far; starting at -MAX_VALUE lets the
    // first child's value win.
    double maxY = -Double.MAX_VALUE;
    // Starting from the first child's own row keeps that child from opening a new row.
    int firstRow = rowProvider.get(root.firstOutEdge().getTarget());
    Point2 newMaxPoint = createBoundsBox(0);
    Point2 maxPoint = createBoundsBox(0);

    ShapeTransformer firstShape = null;
    ShapeTransformer lastShape = null;

    for (EdgeCursor ec = root.outEdges(); ec.ok(); ec.next()) {
      Node target = ec.edge().getTarget();
      int layer = rowProvider.get(target);
      // a new row starts below the lowest shape of the previous rows
      if (layer > firstRow) {
        // A new row starts at maxY + distance, for example 30 + 10 = 40. The per-row box is reset
        // to 0.
        maxPoint = createBoundsBox(maxY + distance);
        newMaxPoint = createBoundsBox(0);
      }
      // The edges are sorted, so a layer is never below firstRow here. A jump from row 0 to row 3
      // still opens only one new row.
      firstRow = layer;

      ShapeTransformer st = addNode(target);
      // The first and last child shapes are kept for the final alignToSide call.
      if (firstShape == null) firstShape = st;
      lastShape = st;
      st.pointNearCenterClipped(maxPoint, distance);

      double targetWidth = st.getWidth();
      st.getPoint(3).setExtent(0, targetWidth, st.getMinX());

      st.pointNearCenter(newMaxPoint, distance);
      newMaxPoint.setRange(0, targetWidth, st.getMinX());

      st.moveToStart(newMaxPoint);
      st.applyModification();

      maxY = Math.max(maxY, st.getMinY());
    }

    // The alignment runs only once all children sit in their rows.
    alignment.applyTo(rootShape, nodes, distance);
    rootShape.applyModification();

    // The second pass recomputes maxY from the shapes after alignment, so the row boundaries used
    // for routing follow the aligned positions.
    maxY = -Double.MAX_VALUE;
    firstRow = rowProvider.get(root.firstOutEdge().getTarget());

    int lastRow = firstRow;

    Point2 box = createBoundsBox(0);

    // The upper bound lies above the box by half the root's height difference plus distance.
    PathBounds.RoutingBound up = new PathBounds.RoutingBound(new PointLocation(0, box.getY() - rootShape.getHeightDifference() / 2.0 - distance));
    PathBounds.RoutingBound middle = new PathBounds.RoutingBound(new PointLocation(0, box.getY()));
    PathBounds.RoutingBound right = new PathBounds.RoutingBound(new PointLocation(firstShape.getMaxY() / 2.0, 0));
    PathBounds.TargetPathBounds teb;
    ShapeTransformer targetShape;
    Node to;
    Edge e;
    int toLayer;
    for (EdgeCursor ec = root.outEdges(); ec.ok(); ec.next()) {
      e = ec.edge();
      to = e.getTarget();
      targetShape = addNode(to);

      toLayer = rowProvider.get(to);
      // Each time the row increases, the middle bound moves to distance below the lowest child of
      // the earlier rows. Edges in the same row share one middle bound.
      if (toLayer > lastRow) {
        middle = new PathBounds.RoutingBound(new PointLocation(0, box.getY() + maxY + distance));
        lastRow = toLayer;
      }
      teb = newEdgeLayout(e, targetShape);
      teb.addBound(middle);
      teb.addBound(right);
      teb.addBound(up);
      teb.moveSource(1);
      teb.shrinkTarget(2);
      teb.moveSource(3);
      // All three bounds and the end adjustments are added before finish is called.
      teb.finish();

      maxY = Math.max(maxY, targetShape.getMinY());
    }
    
    rootShape.applyAll(nodes);

    if (firstShape != null) {
      rootShape.alignToSide(new Point2(
              Math.min(rootShape.getMaxY(), firstShape.getMinX()),
              Math.max(rootShape.getMaxX(), lastShape.getMinX()),
              firstShape.getWidth()
      ));
    }

    // Self-edge constraints come after the children and edges, so they work on the final root
    // shape.
    applyEdgeConstraints(root, side, rootShape);

    return rootShape;
  }

  /**
   * The first two arguments span the full double range, and only the third argument, y, varies.
   */
  private Point2 createBoundsBox(double y) {
    return new Point2(-Double.MAX_VALUE, Double.MAX_VALUE, y);
  }


  /**
   * The row provider is looked up on every comparison, so the comparator follows the provider
   * registered when it runs.
   */
  public Comparator getComparator() {
    return new Comparator() {
      public int compare(Object o, Object o2) {
        Edge e1 = (Edge) o;
        Edge e2 = (Edge) o2;

        Node target1 = e1.getTarget();
        Node target2 = e2.getTarget();

        Graph g = target1.getGraph();

        DataProvider rowProvider = g.getDataProvider(ROW_PROVIDER_KEY);
        if (rowProvider == null) {
          rowProvider = new DefaultRowProvider();
        }
        int targetRow1 = rowProvider.get(target1);
        int targetRow2 = rowProvider.get(target2);

        if (targetRow1 != targetRow2) {
          return targetRow1 < targetRow2 ? -1 : 1;
        }

        // The graph of the target nodes must be a LayoutGraph, or this cast throws
        // ClassCastException.
        LayoutGraph lg = (LayoutGraph) g;
        lg.getNodeLayout(target1);
        lg.getNodeLayout(target2);

        // Both positions pass through transformBounds with this placer's orientation, so ties are
        // broken in oriented coordinates.
        PointLocation location1 = transformBounds(orientation, new PointLocation(lg.getX(target1), lg.getY(target1)));
        PointLocation location2 = transformBounds(orientation, new PointLocation(lg.getX(target2), lg.getY(target2)));

        return location1.x < location2.x ? -1 : 1;
      }
    };
  }

  private void applyEdgeConstraints(Node root, byte side, ShapeTransformer st) {
    // Nodes without a self edge return here and are left unchanged.
    if (root.getSelfEdge() == null) return;

    PortConstraints c = resolvePlacement(root);
    PathBounds.NodePathBounds teb = newNodeRoute(root, st);
    switch (side) {
      case ROOT:
        // Only the listed side-mask values change the route; any other mask leaves it as it is.
        switch (c.getSideMask()) {
          case 1:
            teb.moveSourceBy(0, true);
            break;
          case 2:
            teb.moveTargetBy(0, true);
            break;
          case 8:
            teb.shrinkSourceBy(0, true);
            teb.moveSourceBy(1, true);
            break;
        }
        break;

      case LEFT_SIDE:
        switch (c.getSideMask()) {
          case 2:
            teb.moveTargetBy(0, true);
            teb.shrinkTargetBy(0, true);
            break;
          case 4:
            teb.shrinkTargetBy(0, true);
            break;
          case 8:
            teb.shrinkSourceBy(0, true);
            break;
        }
        break;

      case RIGHT_SIDE:
        switch (c.getSideMask()) {
          case 1:
            teb.moveSourceBy(0, true);
            teb.shrinkSourceBy(1, true);
            break;
          case 2:
            teb.moveTargetBy(0, true);
            teb.shrinkTargetBy(1, true);
            break;
          case 8:
            teb.shrinkSourceBy(1, true);
            break;
          // RIGHT_SIDE is the only side with a fallback, which shrinks the target for masks not
          // listed above.
          default:
            teb.shrinkTargetBy(1, true);
            break;
        }
        break;

      case BOTTOM_SIDE:
        switch (c.getSideMask()) {
          case 1:
            teb.moveSourceBy(0, true);
            break;
          case 2:
            teb.moveTargetBy(0, true);
            break;
          case 4:
            teb.shrinkTargetBy(0, true);
            teb.moveSourceBy(0, true);
            break;
        }
        break;
    }
    // Flush runs for every side once a self edge exists, even when no case matched.
    st.flush();
  }

  /**
   * Returns the {@link NodeAligner.Alignment} assigned to this instance.
   */
  public NodeAligner.Alignment getAlignment() {
    return alignment;
  }

  /**
   * Sets the new <code>Alignment</code>.
   */
  public void setAlignment(NodeAligner.Alignment alignment) {
    this.alignment = alignment;
  }

  /**
   * Assigns every node to row 0.
   */
  private static final class DefaultRowProvider extends DataProviderAdapter {

    public int get(Object node) {
      // Because every node is in row 0, createNode never starts a second row when no provider is
      // registered.
      return 0;
    }
  }
}
