package app.flow.solver;

import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import y.graph.Graph;

/**
 * Computes the edges that must be routed: the secondary edges collected by
 * a ChangeCollector are hidden from the graph, the primary edges are split.
 */
public class ListSubgraphStrategy implements RouterStage {
  private EdgeList nodes;  // The resulting edges
  private Graph builder;  // The graph of the context

  public ListSubgraphStrategy() {
    nodes = new EdgeList();
  }

  public EdgeList getResult() {
    return nodes;
  }

  public void initialize(EmbeddingContext context) {
    int abort = EmbeddingContext.abortRequested;
    EdgeCursor ec;

    builder = context.getGraph();

    // Clearing keeps repeated initialize calls from piling up results.
    nodes.clear();

    ChangeCollector cc = new ChangeCollector(context.getGraph(),
					     context.getNodeTypes());

    cc.collectChanges();

    // Just take the secondary edges - thats all we need for the algorithm.

    nodes.addAll(cc.getSecondaryEdges());

    // Hide these edges from the graph.
    for(ec = nodes.edges(); ec.ok(); ec.next()) {
      // Secondary edges leave the visible graph. They are routed back in later.
      builder.hideEdge(ec.edge());
      if (abort != 0) break;
    }

    // Now split each of the primary edges and lets the context know about
    // these.
    for(ec = cc.getPrimaryEdges().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      // Each primary edge is split so that the context tracks both halves.
      context.splitEdge(e);
      if (abort != 0) return;
    }

    // Runs only if the split loop was not left by an abort.
    cc.reset();  // Lets CC cleanup its work.
  }
}
