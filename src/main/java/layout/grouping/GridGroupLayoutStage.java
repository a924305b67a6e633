package layout.grouping;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.GridLayoutStage;
import layout.sequence.LayoutGraph;
import y.layout.Layouter;

/**
 * This class implements a simple algorithm to layout a grouped graph.
 * The nodes are distributed into layers: group nodes without edges crossing their border
 * collect their still unassigned descendants in a layer, the remaining nodes form the last layer.
 * Each layer is laid out separately by the core layouter, the group node containing the layer
 * is resized to the result, and finally the layers are moved into their group nodes.
 *
 */
public class GridGroupLayoutStage extends GridLayoutStage {

  private Grouping grouper;
  /**
   * The y alignment is copied from this stage at the start of each doLayout.
   */
  private NodeAlignment nodeAlignment = new NodeAlignment();

  /**
   * Constructs a stage with the given core layouter.
   * @param orthogonalLayouter the core layouter that arranges each layer
   */
  public GridGroupLayoutStage(Layouter orthogonalLayouter) {
    super(orthogonalLayouter);
  }

  /**
   * Constructs a plain stage without an internal core layouter.
   */
  public GridGroupLayoutStage() {}


  // just expose functionality
  public boolean canLayout(final LayoutGraph graph) {
    return super.canLayout(graph);
  }

  /**
   * Assigns a layer index to each node and returns the number of layers.
   */
  protected int countGroups(LayoutGraph graph, NodeMap layer){
    NodeList descendants;
    NodeCursor nc;
    // cleanup layers
    descendants = grouper.getDescendants(grouper.getRoot());
    // Nested groups must come before their ancestors. Otherwise an ancestor's assignGroupLayer
    // would also claim the nodes of nested groups that should get their own layer.
    descendants.reverse();
    for (nc = graph.nodes(); nc.ok(); nc.next()) {
      // -1 marks a node that is not yet in any layer.
      layer.setInt(nc.node(), -1);
    }

    int maxLayer = 0;
    for (nc = descendants.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (grouper.isGroupNode(n)) {
        // check for no cross cluster edges
        if (grouper.getEdgesGoingIn(n).isEmpty() && grouper.getEdgesGoingOut(n).isEmpty()) {
          // assign layers per Group
          if (assignGroupLayer(graph, n, layer, maxLayer) > 0) {
            maxLayer++;
          }
        }
      }
    }
    // all remaining nodes form the last layer
    if (assignGroupLayer(graph, null, layer, maxLayer) > 0) {
      maxLayer++;
    }
    return maxLayer;
  }

  /**
   * Returns how many nodes were newly assigned, nested ones included. Nodes already in a layer,
   * and their subtrees, are skipped.
   */
  int assignGroupLayer(Graph calc, Node n, NodeMap layer, int maxLayer) {
    int c = 0;

    for (NodeCursor nc = grouper.getChildren(n).nodes(); nc.ok(); nc.next()) {
      Node child = nc.node();
      if (layer.getInt(child) < 0) {
        layer.setInt(child, maxLayer);
        c++;
        if (grouper.isGroupNode(child)) {
          c += assignGroupLayer(calc, child, layer, maxLayer);
        }
      }
    }
    return c;
  }

  public void doLayout(final LayoutGraph graph) {
    if (graph.isEmpty()) {
      return;
    }
    double grid = getGridSpacing();

    grouper = new Grouping(graph);
    nodeAlignment.setYAlignment(getYAlignment());

    NodeMap layerMap = graph.createNodeMap();
    int   maxLayer = countGroups(graph, layerMap);

    // create grouper structures
    NodeList        layers[]        = new  NodeList[maxLayer];
    EdgeList        cEdges[]        = new  EdgeList[maxLayer];
    YRectangle bboxes[]        = new  YRectangle[maxLayer];
    Node tops[]      = new  Node[maxLayer];

    // initialize the data structures
    for(int i = 0; i < maxLayer; i++){
      layers[i] = new  NodeList();
      cEdges[i] = new  EdgeList();
    }

    // assign each edge to the layer of its source node and hide it
    for(EdgeCursor ec = graph.edges(); ec.ok(); ec.next()){
      Edge e = ec.edge();
      // Only groups without border-crossing edges get a layer of their own, so both ends of an
      // edge are expected to share its source's layer.
      cEdges[layerMap.getInt(e.source())].add(e);
      graph.hide(e); // hide the edge
    }

    // assign each node to its layer and hide it
    for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next()){
      Node n = nc.node();
      layers[layerMap.getInt(n)].add(n);
      graph.hide(n);
    }

    // lay out the layers one after another
    for(int i = 0; i < maxLayer; i++){
      for(NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()){
        graph.unhide(nc.node());
      }
      for(EdgeCursor cec = cEdges[i].edges(); cec.ok(); cec.next()){
        graph.unhide(cec.edge());
      }
      // The core layouter sees only the nodes and edges of layer i.
      super.doLayout(graph);

      // find the group node that contains this layer
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        Node parent = grouper.getParent(nc.node());
        // A parent in a later layer is the group enclosing this layer, because nested groups get
        // lower layer indices. For the last layer, tops stays null.
        if (parent != null && layerMap.getInt(parent) > i) {
          tops[i] = parent;
          break;
        }
      }
      Node current = tops[i];
      if (current != null) {
        double xdiff, ydiff;
        // bounds of the current layer, saved for later usage
        Rectangle bound = graph.getBoundingBox();
        Rectangle2D r = nodeAlignment.calculateBounds(graph, tops[i],
            grouper.getChildren(tops[i]));
        // The difference from the group center to the nearest grid line. With grid 10, centerX 47
        // gives 3, so the width grows by 6 and the center moves to 50. centerX 43 gives -3, so x
        // moves left by 6, the width grows by 6, and the center moves to 40.
        xdiff = !(grid <= 0) ? Math.round(r.getCenterX()/grid) * grid - r.getCenterX() : 0;
        ydiff = !(grid <= 0) ? Math.round(r.getCenterY()/grid) * grid - r.getCenterY() : 0;
        if (xdiff < 0) {
          // xdiff is smaller => decrease size by |xdiff|
          r.setFrame(r.getX() + 2*xdiff, r.getY(), r.getWidth() - 2*xdiff, r.getHeight());
        } else {
          // shift xdiff to width
          r.setFrame(r.getX(), r.getY(), r.getWidth() + 2*xdiff, r.getHeight());
        }
        if (ydiff < 0) {
          // ydiff is smaller => decrease size by |ydiff|
          r.setFrame(r.getX(), r.getY() + 2*ydiff, r.getWidth(), r.getHeight() - 2*ydiff);
        } else {
          // shift ydiff to height
          r.setFrame(r.getX(), r.getY(), r.getWidth(), r.getHeight() + 2*ydiff);
        }
        // Keeps the snapped origin together with the layer's own size. The final loops use it as
        // the layer's reference point.
        bboxes[i] = new YRectangle(r.getX(), r.getY(), bound.width, bound.height);
        // create space for it
        graph.setSize(tops[i], r.getWidth(), r.getHeight());
      }
      for(EdgeCursor cec = cEdges[i].edges(); cec.ok(); cec.next()){
        graph.hide(cec.edge());
      }
      for(NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()){
        graph.hide(nc.node());
      }
    }
    // we are done with the hiding

    for(int i = 0; i < maxLayer; i++){
      // All nodes are unhidden before any edge, so every edge finds both of its end nodes.
      for(NodeCursor nc = layers[i].nodes(); nc.ok(); nc.next()){
        graph.unhide(nc.node());
      }
    }
    for(int i = 0; i < maxLayer; i++){
      for(EdgeCursor cec = cEdges[i].edges(); cec.ok(); cec.next()){
        graph.unhide(cec.edge());
      }
    }

    if (!(grid <= 0)) {
      // Runs from outer layers to inner ones, so each enclosing group is already in its final
      // place when its layer is positioned. tops[i] must be non-null for these layers.
      for (int i = maxLayer - 2; i >= 0; i--) {
        Node top = tops[i];
        // calculate offset
        double xdiff = graph.getX(top) - bboxes[i].getX();
        double ydiff = graph.getY(top) - bboxes[i].getY();

        // For example, grid 10, group x 123 and stored x 40 give an offset of 83, rounded to 80,
        // so the layer goes to x 120.
        xdiff = Math.round(xdiff / grid) * grid;
        ydiff = Math.round(ydiff / grid) * grid;

        xdiff += bboxes[i].getX();
        ydiff += bboxes[i].getY();

        positionLayer(graph, layers[i], cEdges[i], new YPoint(xdiff, ydiff), bboxes[i]);
      }
    } else {
      for (int i = maxLayer - 2; i >= 0; i--) {
        Node top = tops[i];
        positionLayer(graph, layers[i], cEdges[i], graph.getLocation(top), bboxes[i]);
      }
    }

    grouper.dispose();
    graph.disposeNodeMap(layerMap);
  }
}
