package layout.grouping;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.CompositeLayouter;
import layout.sequence.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.router.OrthogonalEdgeRouter;
import y.util.DataProviderAdapter;
import y.util.GraphHider;

/**
 * A layout stage that keeps the contents of fixed group nodes unchanged while the core layouter
 * arranges the rest of the graph.
 */
public class FixedGroupLayoutStage extends AbstractLayoutStage {
  //------------------------------------------------------------------------------------
  // static stuff
  //------------------------------------------------------------------------------------

  /**
   * Key of a boolean {@link DataProvider} giving <code>true</code> for the group nodes
   * whose contents stay fixed. If no such provider is registered, all group nodes are fixed.
   */
  public static final Object fixedNodesKey =
          "y.layout.grouping.FixedGroupLayoutStage.FIXED_GROUP_NODES_DPKEY";

  /**
   * Key under which the edges that were redirected to fixed group nodes are marked
   * while the inter-edge layouter reroutes them in {@link #MODE_INTER_EDGES}.
   * The default inter-edge layouter routes only the edges marked under this key.
   */
  public static final Object interEdgesKey =
          "y.layout.grouping.FixedGroupLayoutStage.INTER_EDGES_DPKEY";

  /**
   * Default mode: the redirected edges keep their routing; their ends at the contents of
   * fixed groups are reset to the node centers unless a strong port constraint applies.
   */
  public static final byte MODE_DEFAULT = 0;

  /**
   * Mode constant for {@link #setMode(byte) setMode(byte)}.
   * The redirected edges are rerouted by the inter-edge layouter.
   */
  public static final byte MODE_INTER_EDGES = 3;

  /**
   * Mode constant for {@link #setMode(byte) setMode(byte)}.
   * The paths of the redirected edges are reset.
   */
  public static final byte MODE_FIXED_NODES = 4;


  //------------------------------------------------------------------------------------
  // members
  //------------------------------------------------------------------------------------

  /**
   *  hides the contents of fixed groups during layout
   */
  private GraphHider groupIndex;
  /**
   * Maps each redirected edge to its original source node. An edge leaving one fixed group and
   * entering another is in both maps.
   */
  private Map savedSources;
  /**
   * Maps each redirected edge to its original target node.
   */
  private Map savedTargets;
  /**
   * Maps each outermost fixed group to the offset of its content bounds from the group's upper
   * left corner.
   */
  private Map groupOffsets;
  /**
   * These providers are taken out or replaced for the core layouter, and restoreGraph puts them
   * back.
   */
  private DataProvider nodeIdProvider;
  private DataProvider parentNodeIdProvider;
  private DataProvider groupKeyProvider;

  /**
   * The mode determines how the redirected edges are handled after layout.
   */
  private byte mode = MODE_DEFAULT;

  /**
   * Created lazily by getInterEdgeLayouter when none was set.
   */
  private Layouter interEdgeLayouter;


  //------------------------------------------------------------------------------------
  // constructors
  //------------------------------------------------------------------------------------

  /**
   * Instantiates this stage.
   */
  public FixedGroupLayoutStage() {}

  /**
   * Constructs a group layout stage that uses the given core layouter.
   * @param coreLayouter the core layouter
   */
  public FixedGroupLayoutStage(Layouter coreLayouter) {
    super(coreLayouter);
  }


  //------------------------------------------------------------------------------------
  // "properties"
  //------------------------------------------------------------------------------------

  /**
   * Sets the value of this layout stage's mode.
   * @param mode the mode to set
   * @see #getMode()
   */
  public void setMode(final byte mode) {
    this.mode = mode;
  }

  /**
   * Gets the value of this layout stage's mode.
   * @return the layout's current mode
   * @see #setMode(byte)
   */
  public byte getMode() {
    return mode;
  }

  /**
   * Sets the layouter that reroutes the redirected edges in {@link #MODE_INTER_EDGES}.
   * @param orthogonalLayouter the layouter to be used for re-routing inter-cluster edges
   */
  public void setInterEdgeLayouter(final Layouter orthogonalLayouter) {
    this.interEdgeLayouter = orthogonalLayouter;
  }

  /**
   * Returns the layouter that reroutes the redirected edges if it was set, or a default implementation.
   * The default routes only the edges marked under {@link #interEdgesKey}.
   * @return the inter-edge layouter
   */
  public Layouter getInterEdgeLayouter() {
    if (interEdgeLayouter == null) {
      interEdgeLayouter = createInterEdgeLayouter();
    }
    return interEdgeLayouter;
  }

  private Layouter createInterEdgeLayouter() {
    // routes only the edges marked under interEdgesKey
    final OrthogonalEdgeRouter ol = new OrthogonalEdgeRouter();
    ol.setSelectedEdgesDpKey(interEdgesKey);
    ol.setSphereOfAction((byte) 2);
    ol.setReroutingEnabled(true);
    ol.setMinimumDistance(4);
    ol.setMinimumDistanceToNode(0);
    ol.setCenterToSpaceRatio(0.8);
    ol.setLocalCrossingMinimizationEnabled(false);

    // Empty group nodes stay in the graph while the redirected edges are rerouted.
    GroupNodeHider groupHider = new GroupNodeHider();
    groupHider.setHidingEmptyGroupNodes(false);
    return new CompositeLayouter(groupHider, ol);
  }


  //------------------------------------------------------------------------------------
  // implementations
  //------------------------------------------------------------------------------------

  public boolean canLayout(final LayoutGraph graph) {
    if (getCoreLayouter() != null) {
      prepareGraph(graph);
      final boolean result = getCoreLayouter().canLayout(graph);
      final byte oldMode = mode;
      // A mode other than 0, 3 and 4 keeps the edge paths, so the query leaves the graph as it was.
      mode = -1;
      try {
        restoreGraph(graph);
      } finally {
        mode = oldMode;
      }
      return result;
    }
    // Without a core layouter, doLayout does nothing, so any graph is accepted.
    return true;
  }

  public void doLayout(final LayoutGraph graph) {
    if (getCoreLayouter() != null) {
      prepareGraph(graph);
      // The finally block unhides the group contents, reconnects the edges and restores the
      // providers even if the core layouter throws.
      try {
        doLayoutCore(graph);
      } finally {
        restoreGraph(graph);
      }
    }
  }

  /**
   * Prepares the graph to be laid out by the core layouter.
   * Redirects edges that cross the border of a fixed group node to that group node,
   * remembers the position of the group contents and hides them.
   * @param graph the graph to be processed
   */
   void prepareGraph(final LayoutGraph graph) {

    // hides the contents of fixed groups
    groupIndex = new GraphHider(graph);
    // These fields hold the state of a single run, so one instance must not lay out two graphs at
    // the same time.
    savedSources = new HashMap();
    savedTargets = new HashMap();
    groupOffsets = new HashMap();

    // stores the group structure
    final Grouping grouping = new Grouping(graph);

    final DataProvider tmpFixedNodes = graph.getDataProvider(fixedNodesKey);
    // Without a registered provider, every group node counts as fixed.
    final DataProvider isFixed = (tmpFixedNodes != null) ? tmpFixedNodes :
            new DataProviderAdapter() {
              public Object get(Object obj) {
                return Boolean.TRUE;
              }
              public boolean getBool(Object obj) {
                return true;
              }
            };

    // A one-element array, because the anonymous visitor cannot assign a local variable. It stays
    // true only while no visited group is non-fixed.
    final boolean[] hasFixedGroupsOnly = new boolean[] {true};
    final NodeList fixedGroups = new NodeList();

    // visit the outermost fixed group nodes
    visitGroups(grouping, new GroupVisitor() {
      // Only an accepted group is visited. For a rejected group, visitGroups tests its child
      // groups, so groups nested in a fixed group are never tested.
      public boolean accept(Node candidate) {
        if (isFixed.getBool(candidate)) {
          fixedGroups.add(candidate);
          return true;
        }
        hasFixedGroupsOnly[0] = false;
        return false;
      }

      public void visit(Node group) {
        // redirect all incoming group edges to the group node
        for (EdgeCursor groupIncoming = grouping.getEdgesGoingIn(group).edges(); groupIncoming.ok(); groupIncoming.next()) {
          Edge edge = groupIncoming.edge();
          // Edges that already end at the group are not saved, so restoreGraph leaves them alone.
          if (edge.target() != group) {
            savedTargets.put(edge, edge.target());
            // The absolute end point is read before the end node changes and written back
            // afterwards, so the edge end stays where it was.
            YPoint p = graph.getTargetPointAbs(edge);
            graph.changeEdge(edge, edge.source(), group);
            graph.setTargetPointAbs(edge, p);
          }
        }
        // redirect all outgoing group edges from the group node
        for (EdgeCursor groupOutgoing = grouping.getEdgesGoingOut(group).edges(); groupOutgoing.ok(); groupOutgoing.next()) {
          Edge edge = groupOutgoing.edge();
          if (edge.source() != group) {
            savedSources.put(edge, edge.source());
            YPoint p = graph.getSourcePointAbs(edge);
            graph.changeEdge(edge, group, edge.target());
            graph.setSourcePointAbs(edge, p);
          }
        }
        NodeList children = grouping.getDescendants(group);

        // offset of the content bounds relative to the upper left corner of the group node
        Rectangle2D contentBbox = LayoutTool.getBoundingBox(graph, children.nodes());
        // For example, content bounds at (110, 230) and a group at (100, 200) give an offset of
        // (10, 30).
        YPoint offset = new YPoint(
                contentBbox.getX() - graph.getX(group),
                contentBbox.getY() - graph.getY(group)
        );
        groupOffsets.put(group, offset);
      }
    });

    // hide the contents of all fixed groups
    NodeList fixedAncestors = new NodeList();
    // Hiding happens after all visits because the visitor still needs the full graph. The crossing
    // edges were already moved to the group nodes, which stay visible.
    for (final NodeCursor nc = fixedGroups.nodes(); nc.ok(); nc.next()) {
      fixedAncestors.addAll(grouping.getDescendants(nc.node()));
    }
    for (final NodeCursor nc = fixedAncestors.nodes(); nc.ok(); nc.next()) {
      groupIndex.hide(nc.node());
    }
    grouping.dispose();

    // The original providers are kept in fields even when they are not removed, so restoreGraph
    // can add them back.
    groupKeyProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    nodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    parentNodeIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    // When no non-fixed group was met, the core layouter sees no grouping at all and places each
    // fixed group as a plain node.
    if (hasFixedGroupsOnly[0]) {
      graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
      graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
      graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    } else if (groupKeyProvider != null) {
      // fixed groups are no longer treated as groups by the core layouter
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY,
              new DataProviderAdapter() {
                // The provider is captured here because restoreGraph sets groupKeyProvider to
                // null.
                private final DataProvider groupKeys = groupKeyProvider;

                public Object get(final Object nodeObject) {
                  return (getBool(nodeObject)) ? Boolean.TRUE : Boolean.FALSE;
                }

                public boolean getBool(final Object nodeObject) {
                  // A fixed group reports false, so the core layouter moves it as one node with
                  // its current size.
                  return groupKeys.getBool(nodeObject) && !isFixed.getBool(nodeObject);
                }
              }
      );
    }
  }

  /**
   * Restores the saved graph structure after layout is finished.
   * @param graph the graph that has been processed
   */
   void restoreGraph(final LayoutGraph graph) {
    if (groupKeyProvider != null) {
      graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupKeyProvider);
      groupKeyProvider = null;
    }
    if (nodeIdProvider != null) {
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdProvider);
      nodeIdProvider = null;
    }
    if (parentNodeIdProvider != null) {
      graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentNodeIdProvider);
      parentNodeIdProvider = null;
    }

    // Contents must be visible again before the new Grouping is built and before they are moved.
    groupIndex.unhideAll();

    final Grouping grouping = new Grouping(graph);

    // The visited groups must match those of prepareGraph. A group without a stored offset makes
    // childOffset null.
    visitGroups(grouping, new GroupVisitor() {
      private final DataProvider fixedNodes;

      {
        DataProvider tmpFixedNodes = graph.getDataProvider(fixedNodesKey);
        fixedNodes = (tmpFixedNodes != null) ? tmpFixedNodes :
                new DataProviderAdapter() {
                  public Object get(Object obj) {
                    return Boolean.TRUE;
                  }
                  public boolean getBool(Object obj) {
                    return true;
                  }
                };
      }

      public boolean accept(Node candidate) {
        return fixedNodes.getBool(candidate);
      }

      public void visit(Node group) {
        // move the children back to their original position relative to the group node
        NodeList children = grouping.getDescendants(group);
        YPoint childOffset = (YPoint) groupOffsets.get(group);
        Rectangle2D bbox = LayoutTool.getBoundingBox(graph, children.nodes());
        // For example, a group now at (300, 400) with offset (10, 30) and content bounds at (110,
        // 230) moves the contents by (200, 200).
        LayoutTool.moveSubgraph(graph, children.nodes(),
                graph.getX(group) + childOffset.x - bbox.getX(),
                graph.getY(group) + childOffset.y - bbox.getY());
      }
    });

    // restore all changed edges
    final EdgeMap doneEdges = graph.createEdgeMap();
    for (Iterator it = savedSources.keySet().iterator(); it.hasNext(); ) {
      final Edge actEdge = (Edge) it.next();
      // Keeps the absolute source point while the edge goes back to its original source.
      final YPoint p = graph.getSourcePointAbs(actEdge);
      graph.changeEdge(actEdge, (Node) savedSources.get(actEdge), actEdge.target());
      graph.setSourcePointAbs(actEdge, p);
      doneEdges.setBool(actEdge, true);
    }
    for (Iterator it = savedTargets.keySet().iterator(); it.hasNext(); ) {
      final Edge actEdge = (Edge) it.next();
      final YPoint p = graph.getTargetPointAbs(actEdge);
      graph.changeEdge(actEdge, actEdge.source(), (Node) savedTargets.get(actEdge));
      graph.setTargetPointAbs(actEdge, p);
      doneEdges.setBool(actEdge, true);
    }

    if (mode == MODE_FIXED_NODES) {
      // reset the paths of the restored edges
      for (final EdgeCursor ec1 = graph.edges(); ec1.ok(); ec1.next()) {
        final Edge actEdge = ec1.edge();
        if (doneEdges.getBool(actEdge)) {
          LayoutTool.resetPath(graph, actEdge);
        }
      }
    } else {
      if (mode == MODE_INTER_EDGES) {
        // mark the restored edges and let the inter-edge layouter reroute them
        final Object ic = interEdgesKey;
        // Any provider already registered under interEdgesKey is put back after routing.
        final DataProvider oicDp = graph.getDataProvider(ic);
        graph.addDataProvider(ic, doneEdges);
        getInterEdgeLayouter().doLayout(graph);
        if (oicDp == null) {
          graph.removeDataProvider(ic);
        } else {
          graph.addDataProvider(ic, oicDp);
        }
      } else {
        // For mode values other than 0, 3 and 4, the edges keep their paths unchanged.
        if (mode == MODE_DEFAULT) {
          // reset the restored edge ends unless they have a strong port constraint
          DataProvider portConstraints = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
          for (Iterator it1 = savedSources.keySet().iterator(); it1.hasNext(); ) {
            final Edge edge = (Edge) it1.next();
            if (hasEdgeFlag(edge, portConstraints)) {
              continue;
            }
            // A relative point of ORIGIN puts the edge end at the node center.
            graph.setSourcePointRel(edge, YPoint.ORIGIN);
          }

          portConstraints = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
          for (Iterator it1 = savedTargets.keySet().iterator(); it1.hasNext(); ) {
            final Edge edge = (Edge) it1.next();
            if (hasEdgeFlag(edge, portConstraints)) {
              continue;
            }
            graph.setTargetPointRel(edge, YPoint.ORIGIN);
          }
        }
      }
    }

    grouping.dispose();
    graph.disposeEdgeMap(doneEdges);
    // Drops the per-run state. restoreGraph must not run again until prepareGraph has.
    groupIndex = null;
    savedSources = null;
    savedTargets = null;
    groupOffsets = null;
  }

  /**
   * Returns whether the given provider holds a strong port constraint for the edge.
   */
  boolean hasEdgeFlag(final Edge edge, final DataProvider portConstraints) {
    if (portConstraints == null) {
      return false;
    }
    else {
      // A missing value, or any value that is not a PortConstraint, counts as no strong
      // constraint.
      if (!(portConstraints.get(edge) instanceof PortConstraint)) {
        return false;
      }
      else {
        return ((PortConstraint) portConstraints.get(edge)).isStrong();
      }
    }
  }

  /**
   * Callback for visiting group nodes.
   */
  private interface GroupVisitor {

    /**
     * Callback method that specifies which groups to visit.
     * @param candidate the group node to test
     * @return <code>true</code> if <code>candidate</code> should be visited;
     * <code>false</code> otherwise.
     * @see #visit(Node)
     */
    boolean accept(Node candidate);

    /**
     * Visit method for group nodes.
     * This method is called to process visited group nodes.
     * @param group the group node to visit
     * @see #accept(Node)
     */
    void visit(Node group);
  }

  /**
   * Visits the group nodes from the top down. The child groups of a group are only
   * considered if the visitor does not accept the group itself.
   * @param checker the group structure stored for the graph currently being processed.
   * @param visitor the call back interface implementation
   */
  private void visitGroups(final Grouping checker, final GroupVisitor visitor) {
    // Used as a stack. Top-level groups are appended and popped from the front, so they are
    // visited in their original order.
    final NodeList pending = new NodeList();

    // initialize with the top-most group nodes
    for (NodeCursor nc = checker.getChildren(checker.getRoot()).nodes(); nc.ok(); nc.next()) {
      Node parent = nc.node();
      if (checker.isGroupNode(parent)) {
        pending.add(parent);
      }
    }
    while (!pending.isEmpty()) {
      Node parent = pending.popNode();
      if (visitor.accept(parent)) {
        visitor.visit(parent);
      } else {
        // push the child groups in reverse order so they are visited in their original order
        NodeCursor nc = checker.getChildren(parent).nodes();
        // Children go to the front of the list, so a group's subtree is finished before its next
        // sibling is visited.
        for (nc.toLast(); nc.ok(); nc.prev()) {
          Node child = nc.node();
          if (checker.isGroupNode(child)) {
            pending.push(child);
          }
        }
      }
    }
  }
}
