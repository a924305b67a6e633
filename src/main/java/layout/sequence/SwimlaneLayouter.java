/*
 * Runs the core layouter while keeping edge labels, and optionally node labels, where they were
 * relative to their nodes. Before the core runs, createRoutes asks each label's model for its box
 * and stores the box as an offset from the center of the edge's source node or of the label's own
 * node. After the core runs, applyRoutes shifts each stored box onto the new center and turns it
 * back into a model parameter, and clearRoutes then removes only the maps this instance created.
 * The edgeRouting and nodeRouting flags control recording, while labelRouting and portRouting
 * control restoring.
 */
package layout.sequence;

import y.base.BooleanMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.LabelBox;
import y.geom.Location;

/**
 * Runs a core layouter and keeps the placements of edge and node labels.
 * The label boxes are recorded relative to the center of a node before the core layout runs
 * and are turned into label model parameters again afterwards.
 */
public class SwimlaneLayouter implements NodePlacer {

  private CoreLayouter core;
  private DataProvider pendingMap;
  /**
   * Edge map created by createRoutes, holding for each edge a BendPoint array in the same order as
   * its labels; it is non-null only between createRoutes and clearRoutes.
   */
  private BooleanMap edgeRoutes;
  private DataProvider portMap;
  /**
   * Node map with the same role for node labels, filled only when nodeRouting is set.
   */
  private NodeMap nodeRoutes;
  private boolean nodeRouting = false;
  private boolean edgeRouting = true;
  /**
   * Node labels are restored only when this flag is set and node routes exist, so node labels also
   * need nodeRouting to be set.
   */
  private boolean portRouting = false;
  private boolean labelRouting = true;
  private boolean nodeLabelRouting = false;
  /**
   * When set, each recorded edge label box gets the up vector (0, -1) before it is stored.
   */
  private boolean mirrorEdges = true;
  /**
   * Normalization is applied only to restored edge label boxes, never to node label boxes.
   */
  private boolean normalizeCoords = true;

  public void setCore(CoreLayouter core) {
    this.core = core;
  }

  public CoreLayouter getCore() {
    return this.core;
  }

  /**
   * Recording must come before the core moves the nodes and restoring after it. applyRoutes also
   * runs when nothing was recorded here, because it reads any routes already registered on the
   * graph.
   */
  public void applyLayout(LayoutGraph graph) {
    if (this.core != null) {
      if (this.isEdgeRouting() || this.isNodeRouting()) {
        this.createRoutes(graph);
      }

      this.core.applyLayout(graph);
      this.applyRoutes(graph);
      this.clearRoutes(graph);
    }
  }

  public boolean isNormalizeCoords() {
    return this.normalizeCoords;
  }

  public void setNormalizeCoords(boolean normalizeCoords) {
    this.normalizeCoords = normalizeCoords;
  }

  public boolean isNodeLabelRouting() {
    return this.nodeLabelRouting;
  }

  public void setNodeLabelRouting(boolean nodeLabelRouting) {
    this.nodeLabelRouting = nodeLabelRouting;
  }

  public boolean isMirrorEdges() {
    return this.mirrorEdges;
  }

  public void setMirrorEdges(boolean mirrorEdges) {
    this.mirrorEdges = mirrorEdges;
  }

  /**
   * Returns false when no core layouter is set.
   */
  public boolean canLayout(LayoutGraph graph) {
    return this.core != null ? this.core.canLayout(graph) : false;
  }

  private boolean hasPendingMap() {
    return this.pendingMap != null;
  }

  /**
   * The stop flag is read once. When it is set, only the first label of the first edge or node is
   * recorded.
   */
  private void createRoutes(LayoutGraph graph) {
    boolean stoppedSoon = LayoutGraph.stopEarly;
    // A provider already registered under the key is left as it is. In that case edgeRoutes stays
    // null, so clearRoutes will not remove the provider.
    if (graph.getDataProvider(GraphKeys.EDGE_ROUTES) == null && this.isEdgeRouting()) {
      this.edgeRoutes = graph.createEdgeMap();
      graph.addDataProvider(GraphKeys.EDGE_ROUTES, this.edgeRoutes);
      EdgeCursor ec = graph.edges();

      while (ec.ok()) {
        Edge e = ec.edge();
        NodeLayout sgl = graph.getNodeLayout(e.source());
        NodeLayout tgl = graph.getNodeLayout(e.target());
        EdgeLayout el = graph.getEdgeLayout(e);
        EdgeLabel[] labels = graph.getEdgeLabels(e);
        BendPoint[] bends = new BendPoint[labels.length];

        for (int i = 0; i < labels.length; ++i) {
          EdgeRouter router = labels[i].getModel();
          // The label model computes the box in absolute coordinates from the label size, the edge
          // layout and both end-node layouts.
          LabelBox path = router.getPlacement(labels[i].getBox().getSize(), el, sgl, tgl, labels[i].getParameter());
          if (mirrorEdges) {
            // changes the orientation of the box while keeping its anchor
            Location origLoc = path.getAnchor();
            path.setUpVector(0.0, -1.0);
            path.setAnchor(origLoc);
          }
          // The box is stored relative to the source node's center. For example, a node at x=100
          // with width 40 has its center at x=120, so a box at x=150 is stored at x=30.
          bends[i] = new BendPoint(path.translated(-(sgl.getX() + (sgl.getWidth() * 0.5D)),
                  -(sgl.getY() + (sgl.getHeight() * 0.5D))), labels[i].getDescriptor());
          if (stoppedSoon) {
            break;
          }
        }

        // An edge with no labels gets an empty array.
        this.edgeRoutes.set(e, bends);
        ec.next();
        if (stoppedSoon) {
          break;
        }
      }
    }

    if (graph.getDataProvider(GraphKeys.NODE_ROUTES) == null && this.isNodeRouting()) {
      this.nodeRoutes = graph.createNodeMap();
      graph.addDataProvider(GraphKeys.NODE_ROUTES, this.nodeRoutes);
      NodeCursor nc = graph.nodes();

      while (nc.ok()) {
        Node n = nc.node();
        NodeLayout nl = graph.getNodeLayout(n);
        PortLabel[] ports = graph.getNodeLabels(n);
        BendPoint[] bends = new BendPoint[ports.length];

        for (int i = 0; i < ports.length; ++i) {
          LabelBox path = ports[i].getModel().getPlacement(ports[i].getBox().getSize(), nl, ports[i].getParameter());
          if (nodeLabelRouting) {
            // changes the orientation of the box while keeping its anchor
            Location origLoc = path.getAnchor();
            path.setUpVector(0.0, -1.0);
            path.setAnchor(origLoc);
          }
          // Node label boxes are stored relative to the center of their own node, with no
          // descriptor.
          bends[i] = new BendPoint(path.translated(-(nl.getX() + (nl.getWidth() * 0.5D)),
                  -(nl.getY() + (nl.getHeight() * 0.5D))));
          if (stoppedSoon) {
            break;
          }
        }

        this.nodeRoutes.set(n, bends);
        nc.next();
        if (stoppedSoon) {
          break;
        }
      }
    }
  }

  /**
   * The fields are reset to null so that the next run creates fresh maps.
   */
  private void clearRoutes(LayoutGraph graph) {
    if (this.edgeRoutes != null) {
      graph.removeDataProvider(GraphKeys.EDGE_ROUTES);
      graph.disposeEdgeMap(this.edgeRoutes);
      this.edgeRoutes = null;
    }

    if (this.nodeRoutes != null) {
      graph.removeDataProvider(GraphKeys.NODE_ROUTES);
      graph.disposeNodeMap(this.nodeRoutes);
      this.nodeRoutes = null;
    }

  }

  private void applyRoutes(LayoutGraph graph) {
    boolean stoppedSoon = LayoutGraph.stopEarly;
    DataProvider ers = graph.getDataProvider(GraphKeys.EDGE_ROUTES);
    DataProvider nrs = graph.getDataProvider(GraphKeys.NODE_ROUTES);
    // Providers supplied by the caller are used here in the same way as ones created by
    // createRoutes.
    if (ers != null || nrs != null) {
      if (this.isLabelRouting() || this.isPortRouting()) {
        nodeLoop:
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
          Node n = nc.node();
          BendPoint[] nodeBends = null;
          boolean routePorts = false;
          if (nrs != null && this.isPortRouting()) {
            nodeBends = (BendPoint[]) nrs.get(n);
            routePorts = true;
          }

          if (routePorts) {
            PortLabel[] ports = graph.getNodeLabels(n);
            // A node is skipped when it has no entry or when its label count no longer matches the
            // recorded array, because the two arrays are matched by index.
            if (nodeBends != null && ports != null && nodeBends.length == ports.length) {
              for (int i = 0; i < ports.length; ++i) {
                this.applyNodeRoute(graph, n, ports[i], nodeBends[i]);
                if (stoppedSoon) {
                  break nodeLoop;
                }
              }
            }
          }

          if (ers != null && this.isLabelRouting()) {
            // Each edge is reached only through its source node's out-edges, so every edge is
            // handled once during the node loop.
            for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {
              BendPoint[] edgeBends = (BendPoint[]) ers.get(e);
              EdgeLabel[] labels = graph.getEdgeLabels(e);
              if (stoppedSoon) {
                break;
              }

              // The same index check as for node labels applies: a missing entry or a changed
              // label count skips the edge.
              if (edgeBends != null && labels != null && edgeBends.length == labels.length) {
                for (int i = 0; i < labels.length; ++i) {
                  this.applyEdgeRoute(graph, e, labels[i], edgeBends[i]);
                  if (stoppedSoon) {
                    break;
                  }
                }
              }

              if (stoppedSoon) {
                break;
              }
            }
          }

          if (stoppedSoon) {
            break;
          }
        }

      }
    }
  }

  /**
   * Reverses the offset used in createRoutes by adding the source node's new center. For example,
   * a stored x of 30 with a new center at x=300 places the box at x=330. The model then derives a
   * parameter for that box from the new edge geometry.
   */
  private void applyEdgeRoute(LayoutGraph graph, Edge e, EdgeLabel label, BendPoint bp) {
    EdgeRouter router = label.getModel();
    NodeLayout sgl = graph.getNodeLayout(e.source());
    LabelBox position = bp.getBox().translated(sgl.getX() + (sgl.getWidth() * 0.5D),
            sgl.getY() + (sgl.getHeight() * 0.5D));
    if (this.isNormalizeCoords()) {
      PointUtil.normalize(position);
    }

    label.setParameter(router.createParameter(position,
            graph.getEdgeLayout(e),
            graph.getNodeLayout(e.source()),
            graph.getNodeLayout(e.target())));
  }

  /**
   * Uses the node's own new center and the node label model, with no normalization step.
   */
  private void applyNodeRoute(LayoutGraph graph, Node n, PortLabel label, BendPoint bp) {
    NodeLayout nl = graph.getNodeLayout(n);
    LabelBox position = bp.getBox().translated(nl.getX() + (nl.getWidth() * 0.5D),
            nl.getY() + (nl.getHeight() * 0.5D));
    label.setParameter(label.getModel().createParameter(position, nl));
  }

  public boolean isLabelRouting() {
    return this.labelRouting;
  }

  public void setLabelRouting(boolean labelRouting) {
    this.labelRouting = labelRouting;
  }

  public boolean isPortRouting() {
    return this.portRouting;
  }

  public void setPortRouting(boolean portRouting) {
    this.portRouting = portRouting;
  }

  public boolean isNodeRouting() {
    return this.nodeRouting;
  }

  public void setNodeRouting(boolean nodeRouting) {
    this.nodeRouting = nodeRouting;
  }

  public boolean isEdgeRouting() {
    return this.edgeRouting;
  }

  public void setEdgeRouting(boolean edgeRouting) {
    this.edgeRouting = edgeRouting;
  }

}
