package app.flow.solver;

import app.base.BooleanMap;
import app.base.ChainList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Graph;
import app.flow.model.NodeMap;
import app.graph.Flags;
import app.label.LabelLayoutConfigurator;
import app.label.LayoutSettings;
import app.layout.routing.LayoutContext;
import app.layout.routing.RoutingStage;

/**
 * Routing stage that computes the subgraph edges of an embedding context
 * and routes them into the embedding with an EdgeRouter.
 */
public class EdgeRoutingStage implements RoutingStage {
  private Graph graph;  // The graph we're playing on
  private NodeMap ranking; // The node map of the context
  private LayoutContext config; // The layout config attached to the graph
  private EmbeddingContext context;  // The "drawing"

  private EdgeList result;  // The list of result edges

  private EdgeList subgraphEdges; // The edges computed by the subgraph algorithm.
  private int subgraphMode = SUBGRAPH_LIST;  // What algorithm to use

  private boolean allowReroute = true;  // The right to reroute the graph.
  private boolean debugMode = false;  // Merge large components after routing.

  public static final int SUBGRAPH_LIST = 0;
  public static final int SUBGRAPH_PATH = 1;

  /** Constructs a new instance of this class for a given context.
   * params: context The embedding context.
   *         result A EdgeList to write the resulted edges to.
   */
  public EdgeRoutingStage(EmbeddingContext context, EdgeList result) {
    attachContext(context); // Shortcut some vars...
    this.result = result;
  }

  public void reset() {
    // Nothing to do here.
  }

  public void attachContext(EmbeddingContext context) {
    this.context = context;
    graph = this.context.getGraph();
    ranking = this.context.getNodeTypes();
  }

  public void setConfig(LayoutContext c) {
    config = c;
  }

  public EmbeddingContext getContext() {
    return context;
  }

  public void setSubgraphMode(int algo) {
    subgraphMode = algo;
  }

  /** Gets the current subgraph algorithm.
   *
   * @return SUBGRAPH_LIST or SUBGRAPH_PATH.
   */
  public int getSubgraphMode() {
    return subgraphMode;
  }

  /** Sets whether the edge router may reroute the graph.
   *
   * @param ctrl true, if rerouting is allowed.
   */
  public void setAllowReroute(boolean ctrl) {
    allowReroute = ctrl;
  }

  /** Returns whether the edge router may reroute the graph.
   *
   * @return true, if rerouting is allowed.
   */
  public boolean isAllowReroute() {
    return allowReroute;
  }

  /** Enables/disables the debugging step that merges the large
   * components after routing.
   * @param flag bool
   */
  public void setDebugMode(boolean flag) {
    debugMode = flag;
  }

  /** Tests whether the debugging step is enabled.
   * @return bool
   */
  public boolean isDebugMode() {
    return debugMode;
  }

  // Return an EdgeList of all EdgeLists with more than one member (edge).
  private EdgeList collectLargeComponents() {
    int abort = EmbeddingContext.abortRequested;

    EdgeList el = new EdgeList();
    EdgeList comps[] = Flags.components(graph);  // Get components...

    for(int i=0; i < comps.length; i++) {
      EdgeList thisList = comps[i];
      if (abort != 0) return thisList;
      // Only components with more than one edge are kept.
      if (thisList.size() > 1)
	el.append(thisList);
    }
    return el;
  }

  public void runRouting() {
    int abort = EmbeddingContext.abortRequested;

    // A snapshot taken before routing adds and splits edges. Spacing below covers only these
    // original edges.
    Edge finale[] = config.getGraph().getEdgeArray();

    // setConfig must have been called before runRouting.
    context.setLayoutContext(config);

    // Collect components with more than one edge.
    final EdgeList largeComponents = collectLargeComponents();

    // Compute the subgraph edges.
    RouterStage sla = createSubgraphStrategy();
    sla.initialize(context);
    subgraphEdges = sla.getResult();

    // For the path algorithm, reinsert the edges unless the graph is
    // already feasible.
    if (subgraphMode == SUBGRAPH_PATH)
      rerouteSubgraph(subgraphEdges);

    // Determine the path information for the edges in the subgraph.
    PathBuilder.buildPaths(context);

    // Bundle the node adjacencies.
    NodeBundler.run(context);

    // Classify all edges, so the router knows what to do.
    context.classifyAllEdges();

    // Route the subgraph edges.
    EdgeRouter rtr = new EdgeRouter(context);
    rtr.setReroute(allowReroute);
    rtr.routeEdges(subgraphEdges);
    rtr.release(); // cleanup

    if (debugMode) {
      EdgeMerger em = new EdgeMerger(context);
      em.mergeEdges(largeComponents);
    }

    // Sorting runs after routing and any merge, so the final edge order includes the new edges.
    context.sortAllEdges();

    FlowUtils.assignResult(context, result);
    EdgeList fl;

    // Adjust spacing for the edges that replace an original edge.
    for (int i=0; i < finale.length; i++) {
      fl = context.getEdgeFace(finale[i]);
      applySpacing(finale[i], fl);

      if (abort != 0) {
        ChainList.flag = !ChainList.flag;
        break;
      }
    }
  }

  // Returns the edges of the list that are not pending removal.
  private EdgeList withoutFixedNodes(EdgeList fl) {
    int abort = EmbeddingContext.abortRequested;
    // A null list passes through as null, which makes applySpacing skip the edge.
    if (fl == null) return null;

    EdgeList list = new EdgeList();
    EdgeCursor fec;
    for (fec = fl.edges(); fec.ok(); fec.next()) {
      Edge e = fec.edge();
      if (! context.isPendingRemoval(e))
        list.add(e);
      if (abort != 0) break;
    }
    return list;
  }

  private void applySpacing(Edge e, EdgeList fl) {
    int abort = EmbeddingContext.abortRequested;
    BooleanMap mp = (BooleanMap)graph.getDataProvider(LabelLayoutConfigurator.sentinel);
    LayoutSettings old = (LayoutSettings)mp.get(e),
    sc = null;
    EdgeCursor ec;

    fl = withoutFixedNodes(fl);
    // Nothing is done if the edge has no settings or no face list.
    if (old == null || fl == null) return;

    int ctr = 0;
    // Each piece gets its own copy. All but the first lose the horizontal gap, and all but the
    // last lose the vertical gap. With 3 pieces, the first keeps the horizontal gap, the last
    // keeps the vertical gap, and the middle one keeps neither. A single piece keeps both.
    for(ec = fl.edges(); ec.ok(); ec.next(),ctr++) {
      sc = old.copy();
      if (ctr > 0)
        sc.setHorizontalGap(0.0);
      if (ctr < fl.size()-1)
        sc.setVerticalGap(0.0);

      mp.set(ec.edge(), sc);
      if (abort != 0) break;
    }
  }

  private RouterStage createSubgraphStrategy() {
    switch (subgraphMode) {
      case SUBGRAPH_LIST:
        return new ListSubgraphStrategy();

      case SUBGRAPH_PATH:
        return new ParallelEdgeRouter();
    }

    // Any mode other than the two constants ends up here.
    throw new RuntimeException("Bad subgraph algorithm!");
  }

  private void rerouteSubgraph(EdgeList subEdges) {
    int abort = EmbeddingContext.abortRequested;

    // (Re)insert if the graph is _not_ feasible..
    context.classifyAllEdges();
    // A feasible graph keeps its subgraph edges and mode. Only the edge order is updated.
    if (FlowSolver.isFeasible(graph, ranking)) {
      // Update the edge-order.
      context.sortAllEdges();
      return;
    }

    // First: remove the edges contained in the context.
    Edge[] ac = graph.getEdgeArray();

    for (int i=0; i<ac.length; i++) {
      if (abort != 0) break;

      Edge dropper = ac[i];
      if (context.containsNode(dropper)) {
        graph.removeEdge(dropper);
      }
    }

    // Now (re)insert all subgraph-edges...

    EdgeCursor ec;

    for (ec = subgraphEdges.edges(); ec.ok(); ec.next()) {
      Edge ae = ec.edge();
      graph.reinsertEdge(ae);

      if (abort != 0) break;
    }

    // go for flat...
    subgraphEdges = null;
    // The mode stays SUBGRAPH_LIST after this, so later runs of this stage use the list strategy.
    setSubgraphMode(SUBGRAPH_LIST);

    // Compute the subgraph edges again...
    RouterStage sla = createSubgraphStrategy();
    sla.initialize(context);
    subgraphEdges = sla.getResult();
  }
}
