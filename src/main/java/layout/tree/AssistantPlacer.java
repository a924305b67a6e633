package layout.tree;

import java.util.ArrayList;
import java.util.Comparator;

import y.base.ChainList;
import y.base.DataAcceptor;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.geom.Location;
import layout.sequence.LayoutGraph;
import layout.sequence.NodeLayout;

/**
 * Places the assistant children of a node with a nested {@link LeftRightPlacer}.
 * All other children are attached to an inserted dummy node, which is placed
 * with the child placer of this placer.
 * Afterwards the edges of those children are connected to the original
 * parent again and the dummy node is removed.
 */
public class AssistantPlacer extends NodeAligner {
  /**
   * The key to a data provider that identifies nodes to be used as assistant nodes by this placer.
   * Nodes for which the data provider returns <code>true</code> are assistants.
   */
  public static final Object assistantDpKey = "y.layout.tree.AssistantPlacer.ASSISTANT_DPKEY";

  /**
   * Nested placer for the children that are not assistants
   */
  private LayoutStrategy childPlacer;
  /**
   * Places the assistant children and receives every distance set on this placer.
   */
  private LeftRightPlacer assistantLayerer;

  /**
   * Creates a new placer with the identity orientation.
   */
  public AssistantPlacer() {
    this(Orientation.IDENTITY);
  }

  /**
   * Creates a new placer set using the specified graph layout orientation.
   * @param orientation Sets the layout orientation of the placer.
   */
  public AssistantPlacer(Orientation orientation) {
    super(orientation);
    assistantLayerer = new LeftRightPlacer(orientation);
    // default child placer
    childPlacer = new ChildPlacer(orientation, Alignment.CENTER);
    ((ChildPlacer) childPlacer).setLeftOriented(true);
    ((ChildPlacer) childPlacer).setArrangement(Alignment.MEDIAN);
  }

  /**
   * Not used in this placer implementation.
   */
  protected byte sideOf(Node node) {
    // Layout is handed to the nested placers, so this base hook must not be reached.
    throw new IllegalStateException("Should not be called");
  }

  public void layoutNode(Node rootNode, DataAcceptor knownRoutes) {
    // forward to nested layerer
    assistantLayerer.layoutNode(rootNode, knownRoutes);
  }

  protected PortContext.PortData getLayerData(Node node) {
    // Reads the map stored by the last createRouteLayout call for a root with children.
    return (PortContext.PortData) topMapper.get(node);
  }

  /**
   * Creates an instance of a visitor that attaches all children of
   * <code>rootNode</code> that are not assistants to a dummy node,
   * which is placed with the child placer.
   * Returns <code>null</code> if <code>rootNode</code> has no children.
   */
  public TreeVisitor createNodeLabel(final PortContext portContext, final LayoutGraph layout, final Node rootNode) {
    // Callers must accept null here, because leaves get no visitor.
    if(rootNode.outDegree() == 0) {
     // leaf node is not handled
      return null;
    }
    return new AssistantLayouter(layout, rootNode);
  }

  /**
   * Visitor implementation that interacts with the tree traverser
   */
  private class AssistantLayouter implements TreeVisitor  {
    private final LayoutGraph layout;
    private final Node root;
    private Edge assistantEdge;
    /**
     * A fresh instance per visitor, assigned to the dummy node through edgeMap.
     */
    final PortPlacer layerMap = new PortPlacer();

    AssistantLayouter(final LayoutGraph layout, final Node root) {
      this.layout = layout;
      this.root = root;
    }

    public void visit(final DataAcceptor nodeLabel, DataAcceptor edgeMap, final DataAcceptor rankMap) {
      // dummy node that takes the children which are not assistants
      Node assistant = layout.createNode();
      NodeLayout assistantLayout = layout.getNodeLayout(assistant);
      assistantLayout.setSize(1,1);
      assistantLayout.setLocation(0, 0);

      edgeMap.set(assistant, layerMap);

      // Without this provider no child counts as an assistant, so every child moves to the dummy.
      final DataProvider assistantDP = layout.getDataProvider(assistantDpKey);

      if(root.outDegree() > 0) {
        // we know that we have a non-empty subtree
        Comparator edgeOrdering = (Comparator) rankMap.get(root);
        rankMap.set(root, new ZeroComparator());
        if(edgeOrdering != null) {
          // when we have a valid edge ordering, the edges to the
          // children are moved to the dummy node according to that edge ordering.

          // filter assistant edges from list of children
          EdgeList children = new EdgeList();
          // Assistant edges stay on the root; only the rest are collected.
          for(Edge child = root.firstOutEdge(); child != null; child = child.nextOutEdge()) {
            if(assistantDP == null || !assistantDP.getBool(child.target())) {
              children.add(child);
            }
          }
          // Children move to the dummy in the order of edgeOrdering.
          children.sortEdges(edgeOrdering);
          for(EdgeCursor ec = children.edges(); ec.ok(); ec.next()) {
            layout.setChainEdge(ec.edge(), assistant,  ec.edge().target());
          }
          // Sorts the root's remaining out edges with the original ordering, not the comparator
          // now stored in rankMap.
          root.sortOutEdges(edgeOrdering);

          // insert new edge parent -> assistant
          assistantEdge =  layout.createAssistantEdge(root, assistant);
          nodeLabel.set(assistant, childPlacer);
          return;
        }

        // keep old edge order and assemble chains with assistant instead
        for(Edge child = root.firstOutEdge(); child != null;) {
          // The next edge is read before the move, since after reconnecting, child no longer
          // belongs to the root's out-edge list.
          Edge next = child.nextOutEdge();
          // skip assistant edges
          if(assistantDP == null || !assistantDP.getBool(child.target())) {
            layout.setChainEdge(child, assistant, child.target());
          }
          child = next;
        }
      }
      // insert new edge parent -> assistant
      assistantEdge = layout.createAssistantEdge(root, assistant);

      nodeLabel.set(assistant, childPlacer);
    }

    public void finish() {
      // reconnect the edges of the dummy node to the root and prepend the points of the assistant edge.
      Node last = assistantEdge.target();
      Location location = layout.getLocation(assistantEdge);
      ChainList lastToTail = layout.getChain(assistantEdge);
      // Each reconnected edge gets the assistant edge's points plus the dummy center as a prefix,
      // e.g. [p1, p2] + c + [q1] gives [p1, p2, c, q1].
      lastToTail.add(layout.getCenter(last));
      for(Edge ole = last.firstOutEdge(); ole != null;) {
        // Read before the move, as in visit, because setChainEdge changes the edge's source.
        Edge next = ole.nextOutEdge();
        layout.setChainEdge(ole, root, ole.target());
        // A new list per edge, so reconnected edges do not share one chain.
        ChainList chain = new ChainList(lastToTail);
        chain.addAll(layout.getChain(ole));
        layout.setChain(ole, chain);
        layout.setEdgeLocation(ole, location);
        ole = next;
      }
      // Called only after every out edge has left the dummy node.
      layout.finishNode(last);
    }
  }

  /**
   * Treats every pair as equal, so the root's ordering no longer distinguishes its edges.
   */
  private static final class ZeroComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      return 0;
    }
  }

  public void setDistance(double distance) {
    super.setDistance(distance);
    // Keeps the nested placer's distance equal to this placer's.
    assistantLayerer.setDistance(distance);
  }

  public PortContext.PortData createRouteLayout(DataProvider topMap, DataProvider bottomMap, LayoutGraph layout, Node rootNode, byte side) {
    // A leaf returns its top-map data unchanged and stores none of the maps.
    if(rootNode.outDegree() == 0) {
      return (PortContext.PortData) topMap.get(rootNode);
    }
    // Stored for later calls such as getLayerData.
    this.topMapper = topMap;
    this.bottomMapper = bottomMap;
    this.graph = layout;
    nodes = new ArrayList();

    // reconnect the first edge that connects to a non-assistant node.
    Edge nonAssistantEdge = findNonAssistantEdge(layout, rootNode);
    layout.setEdgePath(nonAssistantEdge, nonAssistantEdge.source(), nonAssistantEdge.source().referenceEdge(), 0, nonAssistantEdge.target(), null, 1);

    return assistantLayerer.createRouteLayout(topMap, bottomMap, layout, rootNode, side);
  }

  private static Edge findNonAssistantEdge(LayoutGraph layout, Node rootNode) {
    DataProvider assistantPartitionDP = layout.getDataProvider(assistantDpKey);
    for(Edge child = rootNode.firstOutEdge(); child != null; child = child.nextOutEdge()) {
      if(assistantPartitionDP == null || !assistantPartitionDP.getBool(child.target())) {
        return child;
      }
    }
    throw new IllegalStateException("No edge found that is *not* an assistant");
  }

  protected ShapeTransformer createNode(Node rootNode, byte side) {
    throw new IllegalStateException("Should not be called");
  }

  /**
   * Sets the placer used for the children that are not assistants.
   */
  public void setChildPlacer(LayoutStrategy childPlacer) {
    this.childPlacer = childPlacer;
  }

  /**
   * Returns the placer used for the children that are not assistants.
   */
  public LayoutStrategy getChildPlacer() {
    return childPlacer;
  }

  /**
   * Combines the comparator of the nested assistant placer and the comparator
   * of the child placer.
   * @return the comparator that sorts edges to assistants before all other edges. Assistants are
   * identified by the {@link AssistantPlacer#assistantDpKey} data provider.
   */
  public Comparator createComparator() {
    // If the child placer is not a SortedLayouter, non-assistant edges all compare equal.
    return combineComparators(
        assistantLayerer.getComparator(),
        (childPlacer instanceof SortedLayouter) ? ((SortedLayouter) childPlacer).getComparator(): null);
  }

  public static Comparator combineComparators(final Comparator assistantComparator, final Comparator childComparator) {
    return new Comparator(){
      public int compare(Object o1, Object o2) {
        Edge e1 = (Edge) o1;
        Edge e2 = (Edge) o2;
        // The provider is looked up in e1's graph on every comparison; if it is absent, no edge is
        // an assistant.
        DataProvider dp = e1.getGraph().getDataProvider(assistantDpKey);
        boolean a1 = (dp != null) && dp.getBool(e1.target());
        boolean a2 = (dp != null) && dp.getBool(e2.target());
        if(a1 != a2) {
          // Assistants sort before all other edges.
          return a1 ? -1 : 1;
        } else if(a1 && a2) {
          // A null comparator leaves both groups in equal rank.
          return assistantComparator!=null ? assistantComparator.compare(o1, o2) : 0;
        } else {
          return childComparator!=null ? childComparator.compare(o1, o2) : 0;
        }
      }

    };
  }
}
