/*
 * Lays out a tree graph as one stage: a non-tree is rejected, then the graph goes either to a
 * TreeLayouter set from this object's spacing, alignment and routing settings, or to a per-node
 * configuration run by a PortContext subclass. That configuration lives in three node maps
 * registered under the PortContext keys. They are filled by policy, optionally overridden with
 * edge bundle routers, read during that run and removed afterwards, so they exist only within one
 * prepareLayout call. Changing either label flag reconfigures the node-edge translator at once.
 */
package layout.tree;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.graph.CycleChecks;
import layout.grouping.ReachabilityChecker;
import layout.grouping.SplineEdgeLayout;
import layout.sequence.BendPoint;
import layout.sequence.CleanupStage;
import layout.sequence.EdgeLayoutSpec;
import layout.sequence.GraphKeys;
import layout.sequence.LayoutGraph;
import layout.sequence.LayoutStage;
import layout.sequence.LayoutTranslator;
import layout.sequence.SwimlaneLayouter;
import y.geom.Location;
import y.graph.DataProvider;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.Graph;
import y.graph.GraphStructureException;
import y.graph.Node;
import y.graph.NodeCursor;
import y.graph.NodeMap;

/**
 * Tree layout stage. Simple configurations are delegated to {@link TreeLayouter};
 * otherwise a placement strategy, child comparator and edge router is assigned
 * to every node and the layout is computed by a {@link PortContext}.
 */
public class TreeLayouter3 extends LayoutStage {

  /**
   * Compared against compactionMode: ALIGN_TOP selects port style 3 in defaultPortStyle, and
   * ALIGN_CENTER lets a non-default label spacing force the special layout.
   */
  public static final int ALIGN_TOP = 0;

  public static final int ALIGN_CENTER = 1;

  public static final int ALIGN_BOTTOM = 2;

  public static final int SIDE_LEFT = 0;

  public static final int SIDE_RIGHT = 1;

  /**
   * needsSpecialLayout compares against these defaults by exact equality; a changed label position
   * always selects the special layout, a changed spacing only under ALIGN_CENTER.
   */
  static final double DEFAULT_LABEL_SPACING = 0.3d;

  static final double DEFAULT_LABEL_POSITION = 0.5d;

  /**
   * setPolicy accepts exactly these six values.
   */
  public static final byte POLICY_NONE = 0;

  public static final byte POLICY_LEFT_BENDS = 1;

  public static final byte POLICY_RIGHT_BENDS = 2;

  public static final byte POLICY_SPLIT_BENDS = 3;

  public static final byte POLICY_UNIFORM_LINKS = 4;

  public static final byte POLICY_ADAPTIVE = 5;

  private byte m_policy = POLICY_ADAPTIVE;
  /**
   * Passed to TreeLayouter and stored per node in the comparator map, except for nodes that get a
   * bend strategy.
   */
  private Comparator childComparator = new EdgeWeightComparator();
  /**
   * Values 1 and 2 create edge bundle routers in prepareLayout; any other value leaves every
   * router null.
   */
  private int routingStyle;
  private int compactionMode;
  /**
   * The parallel edge layouter is enabled only while this is false; the flag also feeds the tree
   * test and the cycle check.
   */
  private boolean uniformEdges = true;
  private boolean compact = true;
  private double siblingSpacing = 20.0d;
  private double levelSpacing = 40.0d;
  private boolean labelsInside;
  private boolean labelsOnEdges;
  private double labelSpacing = DEFAULT_LABEL_SPACING;
  private double labelPosition = DEFAULT_LABEL_POSITION;
  /**
   * Any value other than IDENTITY forces the special layout; it is passed as both orientations of
   * the label layouters.
   */
  private NodeAligner.Orientation nodeEdgeStyle = NodeAligner.Orientation.IDENTITY;

  /**
   * Uniform edges start enabled, so the parallel edge layouter starts disabled; a spline edge
   * translator, if installed, is switched off, and an inactive edge layout spec is set.
   */
  public TreeLayouter3() {
    setParallelEdgeLayouterEnabled(!uniformEdges);

    LayoutTranslator translator = getEdgeTranslator();
    if (translator instanceof SplineEdgeLayout) {
      ((SplineEdgeLayout)translator).setEnabled(false);
    }

    final EdgeLayoutSpec spec = new EdgeLayoutSpec();
    spec.setActive(false);
    setEdgeLayoutSpec(spec);
  }

  /**
   * Tests if the given graph is a tree with respect to the current settings.
   */
  public boolean isTree(LayoutGraph graph) {
    return PortContext.isTreeStructure(graph, isUniformEdges());
  }

  public boolean isCompact() {
    return compact;
  }

  public void setCompact(boolean b) {
    this.compact = b;
  }

  public byte getPolicy() {
    return m_policy;
  }

  /**
   * An unknown value such as 7 reaches the throw; a valid value is stored and, with
   * NodeAligner.guard at zero, the method returns.
   */
  public void setPolicy(byte policy) {
    switch (policy) {
      case POLICY_NONE:
      case POLICY_LEFT_BENDS:
      case POLICY_RIGHT_BENDS:
      case POLICY_SPLIT_BENDS:
      case POLICY_UNIFORM_LINKS:
      case POLICY_ADAPTIVE:
        m_policy = policy;
        if (NodeAligner.guard == 0) {
          return;
        }
        break;
      default:
        break;
    }
    throw new IllegalArgumentException("Invalid policy: " + policy);
  }

  /**
   * Example: ALIGN_TOP gives 3, while ALIGN_CENTER or ALIGN_BOTTOM gives 1.
   */
  private byte defaultPortStyle() {
    return (getCompactionMode() == ALIGN_TOP)
            ? (byte) 3
            : (byte) 1;
  }

  public boolean isUniformEdges() {
    return uniformEdges;
  }

  public void setUniformEdges(boolean uniformEdges) {
    this.uniformEdges = uniformEdges;
    setParallelEdgeLayouterEnabled(!uniformEdges);
  }

  /**
   * The tree test runs first, so a non-tree is rejected before any map or edge is touched; with
   * NodeAligner.guard at zero the special path returns without TreeLayouter or CleanupStage.
   */
  public void doLayout(LayoutGraph graph) {
    if (!isTree(graph)) {
      throw new GraphStructureException("Graph is not a tree");
    }
    if (needsSpecialLayout(graph)) {
      prepareLayout(graph);
      if (NodeAligner.guard == 0) return;
    }
    applyTreeLayouter(graph);
    new CleanupStage().apply(graph);
  }

  /**
   * With the defaults (adaptive policy, compact, no labels, IDENTITY style) this is false unless
   * cycle handling is required, so TreeLayouter runs; setCompact(false) alone makes it true. Every
   * policy except compact adaptive selects the special layout.
   */
  private boolean needsSpecialLayout(LayoutGraph graph) {
    return nodeEdgeStyle != NodeAligner.Orientation.IDENTITY
            || labelsInside
            || labelsOnEdges
            || requiresCycleHandling(graph)
            || labelPosition != DEFAULT_LABEL_POSITION
            || (compactionMode == ALIGN_CENTER && labelSpacing != DEFAULT_LABEL_SPACING)
            || m_policy == POLICY_SPLIT_BENDS
            || m_policy == POLICY_RIGHT_BENDS
            || m_policy == POLICY_LEFT_BENDS
            || m_policy == POLICY_NONE
            || (m_policy == POLICY_ADAPTIVE && !compact)
            || m_policy == POLICY_UNIFORM_LINKS;
  }

  /**
   * True only for a connected graph with uniform edges that is not a forest.
   */
  private boolean requiresCycleHandling(LayoutGraph graph) {
    return isUniformEdges()
            && ReachabilityChecker.isConnected(graph)
            && !ReachabilityChecker.isForest(graph);
  }

  /**
   * The compaction mode becomes the alignment and the sibling spacing becomes the subtree
   * separation.
   */
  private void applyTreeLayouter(LayoutGraph graph) {
    TreeLayouter treeLayouter = new TreeLayouter();
    treeLayouter.setComparator(getChildComparator());
    treeLayouter.setAlignment(getCompactionMode());
    treeLayouter.setLevelSeparation(getLevelSpacing());
    treeLayouter.setSubtreeSeparation(getSiblingSpacing());
    treeLayouter.setStyle(getRoutingStyle());
    treeLayouter.doLayout(graph);
  }

  private void prepareLayout(LayoutGraph graph) {
    final int guard = NodeAligner.guard;
    // Registered before any strategy runs so that PortContext and EdgeBundlePlacer can read them
    // during labelAware.doLayout; they are disposed and removed at the end of this method.
    final NodeMap portStrategies = graph.createNodeMap();
    graph.addDataProvider(PortContext.STRATEGY_KEY, portStrategies);
    final NodeMap portContexts = graph.createNodeMap();
    graph.addDataProvider(PortContext.COMPARATOR_KEY, portContexts);
    final NodeMap edgeRouters = graph.createNodeMap();
    graph.addDataProvider(PortContext.EDGE_ROUTER_KEY, edgeRouters);

    // Default strategy when compact is set; labels are enabled if either label flag is set.
    LabelLayouter labelAwareLayouter = new LabelLayouter(nodeEdgeStyle, nodeEdgeStyle);
    labelAwareLayouter.setLevelSpacing(levelSpacing);
    labelAwareLayouter.setSiblingSpacing(siblingSpacing);
    labelAwareLayouter.setCompactionMode(compactionMode);
    labelAwareLayouter.setLabelSpacing(labelSpacing);
    labelAwareLayouter.setLabelPosition(labelPosition);
    labelAwareLayouter.setLabelsEnabled(labelsOnEdges || labelsInside);

    // Default strategy when compact is off; its port style follows the compaction mode.
    NodeStrategy centerChild = new NodeStrategy();
    centerChild.setChildPlacement((byte) 0);
    centerChild.setRootAlignment((byte) 3);
    centerChild.setLevelDistance(levelSpacing);
    centerChild.setSiblingDistance(siblingSpacing);
    centerChild.setPortStyle(defaultPortStyle());

    // The left and right strategies differ only in child placement, 1 versus 3; both use
    // levelSpacing for the sibling distance as well as the level distance.
    NodeStrategy leftSubtree = new NodeStrategy((byte) 0,
            (byte) 2, (byte) 1,
            20d, 80d);
    leftSubtree.setChildPlacement((byte) 1);
    leftSubtree.setRootAlignment((byte) 7);
    leftSubtree.setPortStyle((byte) 2);
    leftSubtree.setLevelDistance(levelSpacing);
    leftSubtree.setSiblingDistance(levelSpacing);

    NodeStrategy rightSubtree = new NodeStrategy((byte) 0,
            (byte) 2, (byte) 1,
            20d, 80d);
    rightSubtree.setChildPlacement((byte) 3);
    rightSubtree.setRootAlignment((byte) 7);
    rightSubtree.setPortStyle((byte) 2);
    rightSubtree.setLevelDistance(levelSpacing);
    rightSubtree.setSiblingDistance(levelSpacing);

    LeftRightPlacer splitSubtrees = new LeftRightPlacer();
    splitSubtrees.setAlignFirstLast(false);
    // With the default level spacing of 40 this gives 20 horizontally and 40 vertically.
    splitSubtrees.setHorizontalDistance(levelSpacing * 0.5d);
    splitSubtrees.setVerticalDistance(levelSpacing);

    // Same settings as labelAwareLayouter plus uniform links; used for every node under
    // POLICY_UNIFORM_LINKS.
    LabelLayouter edgeAwareLayouter = new LabelLayouter(nodeEdgeStyle, nodeEdgeStyle);
    edgeAwareLayouter.setLevelSpacing(levelSpacing);
    edgeAwareLayouter.setSiblingSpacing(siblingSpacing);
    edgeAwareLayouter.setCompactionMode(compactionMode);
    edgeAwareLayouter.setLabelSpacing(labelSpacing);
    edgeAwareLayouter.setLabelPosition(labelPosition);
    edgeAwareLayouter.setLabelsEnabled(labelsOnEdges || labelsInside);
    edgeAwareLayouter.setUniformLinks(true);

    // Routing style 1 gives centered spreading and style 2 above-mode spreading; other styles
    // leave it null.
    EdgeBundlePlacer edgeRouter = null;
    switch (getRoutingStyle()) {
      case 1:
        edgeRouter = new EdgeBundlePlacer(EdgeBundlePlacer.SIDE_NONE,
                EdgeBundlePlacer.MODE_CENTERED);
        break;
      case 2:
        edgeRouter = new EdgeBundlePlacer(EdgeBundlePlacer.SIDE_NONE,
                EdgeBundlePlacer.MODE_ABOVE);
        break;
    }

    // isCompact chooses between the label-aware layouter and centerChild; with NodeAligner.guard
    // nonzero the label-aware one is used.
    Object defaultStrategy = isCompact() || guard != 0
            ? labelAwareLayouter
            : centerChild;

    // The returned edges are reversed back again below, before labelAware runs.
    EdgeList reversedEdges = CycleChecks.reverseEdges(graph);
    // Cache shared by needsSplitRouting across all nodes of this run.
    Map leftSubtreeSizes = new HashMap();

    for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
      final Node node = nc.node();

      if (this.m_policy == POLICY_ADAPTIVE) {
        portStrategies.set(node, defaultStrategy);
        portContexts.set(node, childComparator);
      } else if (this.m_policy == POLICY_LEFT_BENDS
              || this.m_policy == POLICY_RIGHT_BENDS
              || this.m_policy == POLICY_SPLIT_BENDS
              || this.m_policy == POLICY_NONE) {
        // countChildEdges exceeds 1 only for a node with at least two children, none of which has
        // children. Three leaf children give 3, and split bends choose splitSubtrees; two give 2
        // and choose rightSubtree. Other nodes fall back to the default strategy.
        if (countChildEdges(node) > 1) {
          if (this.m_policy == POLICY_LEFT_BENDS) {
            portStrategies.set(node, leftSubtree);
          }
          if (this.m_policy == POLICY_RIGHT_BENDS) {
            portStrategies.set(node, rightSubtree);
          }
          if (this.m_policy == POLICY_SPLIT_BENDS) {
            if (countChildEdges(node) > 2) {
              portStrategies.set(node, splitSubtrees);
            } else {
              portStrategies.set(node, rightSubtree);
            }
          }
          if (this.m_policy == POLICY_NONE) {
            if (countChildEdges(node) > 2 && needsSplitRouting(node, leftSubtreeSizes)) {
              portStrategies.set(node, splitSubtrees);
              if (guard != 0) {
                portStrategies.set(node, rightSubtree);
              }
            } else {
              portStrategies.set(node, rightSubtree);
            }
          }
          // Nodes under a bend strategy get a null comparator entry.
          portContexts.set(node, null);
        } else {
          portStrategies.set(node, defaultStrategy);
          portContexts.set(node, childComparator);
        }
      } else if (this.m_policy == POLICY_UNIFORM_LINKS) {
        portStrategies.set(node, edgeAwareLayouter);
        portContexts.set(node, childComparator);
      } else {
        portStrategies.set(node, defaultStrategy);
        portContexts.set(node, childComparator);
      }

      // Every node first gets the same router; routing styles 1 and 2 override some entries below.
      edgeRouters.set(node, edgeRouter);
    }

    if (routingStyle == 2 || routingStyle == 1) {
      final EdgeBundlePlacer bendBottom = new EdgeBundlePlacer(
              EdgeBundlePlacer.SIDE_RIGHT_BEND, EdgeBundlePlacer.MODE_CENTERED);
      final EdgeBundlePlacer bendTop = new EdgeBundlePlacer(
              EdgeBundlePlacer.SIDE_LEFT_BEND, EdgeBundlePlacer.MODE_CENTERED);
      final EdgeBundlePlacer bendSplit = new EdgeBundlePlacer(
              EdgeBundlePlacer.SIDE_SPLIT_BEND, EdgeBundlePlacer.MODE_CENTERED);
      final EdgeBundlePlacer bendAbove = new EdgeBundlePlacer(
              EdgeBundlePlacer.SIDE_NONE, EdgeBundlePlacer.MODE_BELOW);
      final EdgeBundlePlacer bendBelow = new EdgeBundlePlacer(
              EdgeBundlePlacer.SIDE_NONE, EdgeBundlePlacer.MODE_SPLIT);

      // Style 2 also gives the parent a router for its outgoing edges; style 1 changes only the
      // child's router.
      boolean targetBands = 2 == routingStyle;

      for (NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
        final Node node = nc.node();
        // Each non-root node is judged by the strategy of the source of its first incoming edge; a
        // child whose edge carries label bends keeps its router. Example: under rightSubtree with
        // style 2, an unlabeled child gets bendBottom and its parent gets bendAbove.
        if (node.inDegree() > 0) {
          Edge edge = node.firstInEdge();
          Node source = edge.source();
          boolean targetLabeled = isLabeledEdge(edge, graph);
          Object strategy = portStrategies.get(source);

          if (strategy == rightSubtree) {
            if (!targetLabeled) {
              edgeRouters.set(node, bendBottom);
            }
            if (!targetBands) {
              continue;
            }
            edgeRouters.set(source, bendAbove);
            // With NodeAligner.guard at zero, continue keeps the node from being tested against
            // the later strategies.
            if (guard == 0) continue;
          }
          if (strategy == leftSubtree) {
            if (targetLabeled) {
              continue;
            }
            edgeRouters.set(node, bendTop);
            if (guard == 0) continue;
          }
          if (strategy == splitSubtrees) {
            if (!targetLabeled) {
              edgeRouters.set(node, bendSplit);
            }
            if (targetBands) {
              edgeRouters.set(source, bendBelow);
            }
          }
        }
      }
    }

    // restore the edges that were reversed before the layout
    EdgeCursor reversedEdge = reversedEdges.edges();
    while (reversedEdge.valid()) {
      graph.reverseEdge(reversedEdge.edge());
      reversedEdge.next();
      if (guard != 0) break;
    }

    // Runs the actual layout while the maps above are registered; cleanup is disabled in it.
    LabelAwareStrategy labelAware = new LabelAwareStrategy(this);
    labelAware.setEdgeLabelsEnabled(labelsOnEdges);
    labelAware.setNodeLabelsEnabled(labelsInside);
    labelAware.setUniformEdgesEnabled(isUniformEdges());
    labelAware.setEdgeTranslator(getEdgeTranslator());
    labelAware.setCleanupEnabled(false);
    labelAware.doLayout(graph);

    graph.disposeNodeMap(portStrategies);
    graph.disposeNodeMap(portContexts);
    graph.disposeNodeMap(edgeRouters);
    graph.removeDataProvider(PortContext.STRATEGY_KEY);
    graph.removeDataProvider(PortContext.COMPARATOR_KEY);
    graph.removeDataProvider(PortContext.EDGE_ROUTER_KEY);
  }

  /**
   * True only when edge labels are on, the label bend provider exists and the edge has a non-empty
   * bend array.
   */
  private boolean isLabeledEdge(Edge edge, Graph graph) {
    final DataProvider labelBends = graph.getDataProvider(GraphKeys.LABEL_BENDS_KEY);
    if (isLabelsOnEdges() && labelBends != null) {
      BendPoint[] bends = (BendPoint[])labelBends.get(edge);
      return bends != null && bends.length > 0;
    }
    return false;
  }

  /**
   * A root always qualifies, and a node with several incoming edges never does. With one parent,
   * the largest sibling out-degree is found and the node qualifies when its out-degree exceeds
   * half of it, using integer division: a maximum of 5 gives 2, so 3 children qualify.
   */
  private boolean needsSplitRouting(Node node, Map leftSubtreeSizes) {
    final int guard = NodeAligner.guard;
    if (node.inDegree() <= 1) {
      if (node.inDegree() == 0) return true;

      Node parent = node.firstInEdge().source();
      int maxDegree = 0;
      if (leftSubtreeSizes.containsKey(parent)) {
        maxDegree = ((Integer)leftSubtreeSizes.get(parent)).intValue();
      } else {
        for (NodeCursor nc = parent.successors(); nc.valid(); nc.next()) {
          Node sibling = nc.node();
          int childrenOfChild = countChildEdges(sibling);
          // A sibling with grandchildren counts as -1 and so never raises the maximum.
          if (guard != 0) return childrenOfChild > maxDegree;
          if (childrenOfChild > maxDegree) {
            maxDegree = sibling.outDegree();
          }
        }
        leftSubtreeSizes.put(node, new Integer(maxDegree));
      }

      return node.outDegree() > (maxDegree / 2);
    }
    return false;
  }

  /** Returns the number of children, or -1 if any child has children of its own. */
  private int countChildEdges(Node node) {
    final int guard = NodeAligner.guard;
    // Example: successors with out-degrees 0, 0, 2 give 1, 2, then -1 at the third; a node with no
    // successors gives 0.
    int result = 0;
    for (NodeCursor nc = node.successors(); nc.valid(); nc.next()) {
      ++result;
      int d = nc.node().outDegree();
      if (guard != 0) return d;
      if (d > 0) {
        result = -1;
        break;
      }
    }
    return result;
  }

  public void setChildComparator(Comparator childComparator) {
    this.childComparator = childComparator;
  }

  public Comparator getChildComparator() {
    return childComparator;
  }

  public void setRoutingStyle(int routingStyle) {
    this.routingStyle = routingStyle;
  }

  public int getRoutingStyle() {
    return routingStyle;
  }

  public void setCompactionMode(int compactionMode) {
    this.compactionMode = compactionMode;
  }

  public int getCompactionMode() {
    return compactionMode;
  }

  public void setSiblingSpacing(double d) {
    this.siblingSpacing = d;
  }

  public double getSiblingSpacing() {
    return siblingSpacing;
  }

  public void setLevelSpacing(double d) {
    this.levelSpacing = d;
  }

  public double getLevelSpacing() {
    return levelSpacing;
  }

  public boolean getLabelsInside() {
    return labelsInside;
  }

  /**
   * Changing either label flag reconfigures the node-edge translator immediately.
   */
  public void setLabelsInside(boolean f) {
    this.labelsInside = f;
    updateLabelStrategy();
  }

  public boolean isLabelsOnEdges() {
    return labelsOnEdges;
  }

  public void setLabelsOnEdges(boolean f) {
    this.labelsOnEdges = f;
    updateLabelStrategy();
  }

  /**
   * With either flag on, a new SwimlaneLayouter gets edge and label routing from labelsOnEdges and
   * node routing from labelsInside, then is enabled; if the translator read back is not a
   * SwimlaneLayouter, IllegalStateException is thrown. With both flags off the translator is only
   * disabled, not replaced.
   */
  private void updateLabelStrategy() {
    final int guard = NodeAligner.guard;
    if (labelsOnEdges || labelsInside) {
      setNodeEdgeTranslator(new SwimlaneLayouter());
      LayoutTranslator translator = getNodeEdgeTranslator();
      if (translator instanceof SwimlaneLayouter) {
        ((SwimlaneLayouter)translator).setEdgeRouting(labelsOnEdges);
        ((SwimlaneLayouter)translator).setLabelRouting(labelsOnEdges);
        ((SwimlaneLayouter)translator).setNodeRouting(labelsInside);
        if (guard == 0) {
          setNodeEdgeTranslatorEnabled(true);
          return;
        }
      }
      throw new IllegalStateException("No LabelLayoutTranslator registered");
    } else {
      setNodeEdgeTranslatorEnabled(false);
    }
  }

  public double getLabelSpacing() {
    return labelSpacing;
  }

  public void setLabelSpacing(double labelSpacing) {
    this.labelSpacing = labelSpacing;
  }

  public double getLabelPosition() {
    return labelPosition;
  }

  public void setLabelPosition(double labelPosition) {
    this.labelPosition = labelPosition;
  }

  public void setNodeEdgeStyle(NodeAligner.Orientation nodeEdgeStyle) {
    this.nodeEdgeStyle = nodeEdgeStyle;
  }

  public NodeAligner.Orientation getNodeEdgeStyle() {
    return nodeEdgeStyle;
  }

  /** Places the end points of a node's incoming and outgoing edges. */
  private static class EdgeBundlePlacer implements EdgeRouteApplier {
    /**
     * spreadMode places the source points of outgoing edges, and sideMode places the target point
     * of the first incoming edge.
     */
    static final byte MODE_CENTERED = 0;
    static final byte MODE_ABOVE = 1;
    static final byte MODE_BELOW = 2;
    static final byte MODE_SPLIT = 3;

    static final byte SIDE_NONE = 0;
    static final byte SIDE_LEFT_BEND = 1;
    static final byte SIDE_RIGHT_BEND = 2;
    static final byte SIDE_SPLIT_BEND = 3;

    private final byte sideMode;
    private final byte spreadMode;

    EdgeBundlePlacer(byte sideMode, byte style) {
      this.sideMode = sideMode;
      this.spreadMode = style;
    }

    /**
     * The strategy stored for the node under STRATEGY_KEY supplies the orientation, or IDENTITY if
     * it is not a NodeAligner; the inverse turns the node's layout into the distances used for
     * both kinds of ports.
     */
    public void applyToEdge(LayoutGraph graph, Node node) {
      final LayoutStrategy strategy =
              (LayoutStrategy)graph.getDataProvider(PortContext.STRATEGY_KEY).get(node);
      NodeAligner.Orientation o = NodeAligner.Orientation.IDENTITY;
      if (strategy instanceof NodeAligner) {
        o = ((NodeAligner)strategy).getOrientation();
      }
      PortDistances interpreter = new PortDistances(
              o.getInverse(), graph.getNodeLayout(node));

      if (node.inDegree() > 0) placeSideBends(node, graph, interpreter);
      if (node.outDegree() > 0) placeSpreadBends(node, graph, interpreter);
    }

    protected void placeSideBends(Node node, LayoutGraph graph,
                                  PortDistances interpreter) {
      final int guard = NodeAligner.guard;
      final Edge e = node.firstInEdge();
      // The first, third and fifth children of the parent go left and the others go right; for
      // example, the second child toggles once and goes right.
      byte mode = this.sideMode;
      if (SIDE_SPLIT_BEND == mode) {
        // alternate sides in the order of the parent's outgoing edges
        boolean isLeft = true;
        for (EdgeCursor ec = e.source().outEdges(); ec.valid(); ec.next()) {
          Edge sibling = ec.edge();
          if (guard != 0) {
            isLeft = false;
            break;
          }
          if (sibling.target() == node) {
            break;
          }
          isLeft = !isLeft;
        }
        mode = isLeft ? SIDE_LEFT_BEND : SIDE_RIGHT_BEND;
      }
      // Relative to the node, left puts the target point at (+dx/2, 0), right at (-dx/2, 0) and
      // SIDE_NONE at (0, -dy/2).
      switch (mode) {
        case SIDE_LEFT_BEND:
          graph.setTargetPointRel(e, new Location(
                  interpreter.getSourceDx() * 0.5d, 0.0d));
          if (guard == 0) return;
        case SIDE_RIGHT_BEND:
          graph.setTargetPointRel(e, new Location(
                  -interpreter.getSourceDx() * 0.5d, 0.0d));
          if (guard == 0) return;
        default:
          graph.setTargetPointRel(e, new Location(
                  0.0d, -interpreter.getSourceDy() * 0.5d));
      }
    }

    protected void placeSpreadBends(Node node, LayoutGraph graph,
                                    PortDistances interpreter) {
      final int guard = NodeAligner.guard;
      if (MODE_CENTERED == spreadMode) {
        // All outgoing edges share one Location at (0, dy/2).
        final Location loc = new Location(
                0.0d, interpreter.getSourceDy() * 0.5d);
        for (EdgeCursor ec = node.outEdges(); ec.valid(); ec.next()) {
          graph.setSourcePointRel(ec.edge(), loc);
          if (guard != 0) break;
        }
        if (guard == 0) return;
      }
      if (MODE_SPLIT == spreadMode) {
        // alternately from the left and from the right towards the middle
        int step = node.outDegree();
        double w = interpreter.getSourceDx();
        double xl = -w * 0.5d, xr = w * 0.5d;
        double delta = w / (step + 1);
        double yy = interpreter.getSourceDy() * 0.5d;
        int i = 0;
        for (EdgeCursor ec = node.outEdges(); ec.valid(); ec.next()) {
          if (i % 2 == 0) {
            graph.setSourcePointRel(ec.edge(), new Location(xl + (i / 2 + 1) * delta, yy));
          } else {
            graph.setSourcePointRel(ec.edge(), new Location(xr - ((i + 1) / 2) * delta, yy));
          }
          ++i;
        }
      } else {
        // Evenly spaced from one end: three edges and x distance 80 give -20, 0, 20, and
        // MODE_BELOW mirrors this to 20, 0, -20.
        int step = node.outDegree();
        double w = interpreter.getSourceDx();
        double xpos = -w * 0.5d;
        double delta = w / (step + 1);
        if (MODE_BELOW == spreadMode) {
          xpos = -xpos;
          delta = -delta;
        }
        double yy = interpreter.getSourceDy() * 0.5d;
        int i = 1;
        for (EdgeCursor ec = node.outEdges(); ec.valid(); ec.next()) {
          graph.setSourcePointRel(ec.edge(), new Location(xpos + i * delta, yy));
          ++i;
          if (guard != 0) break;
        }
      }
    }
  }

  /**
   * PortContext run by prepareLayout that reads the label flags from its owner; routeOffset is
   * fixed at 2 and passed to NodePlacement.
   */
  private static class LabelAwareStrategy extends PortContext {
    private double routeOffset;
    private final TreeLayouter3 owner;

    private LabelAwareStrategy(TreeLayouter3 owner) {
      this.owner = owner;
      this.routeOffset = 2.0d;
    }

    /**
     * With edge labels on, the superclass result is handed to a NodePlacement along with the route
     * offset and the label offset.
     */
    protected PortData placeEdgeLabels(Node node) {
      PortData result = super.placeEdgeLabels(node);
      if (owner.labelsOnEdges) {
        NodePlacement placement = new NodePlacement(node, layoutData);
        placement.placeNodes(result, (byte) 0, this.routeOffset, getLabelOffset());
      }
      return result;
    }

    /**
     * Edge labels are switched off around the superclass call so only node labels are handled,
     * then switched on again; owner.labelsOnEdges is true in that branch.
     */
    protected PortData placeNodeLabels(Node node) {
      if (owner.labelsOnEdges) {
        super.setEdgeLabelsEnabled(false);
        PortData result = super.placeNodeLabels(node);
        super.setEdgeLabelsEnabled(true);
        return result;
      }
      return super.placeNodeLabels(node);
    }
  }
}
