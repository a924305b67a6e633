/*
 * Computes a node order for the graph. It first adds helper edges through Flags, then removes
 * least-degree nodes one by one, tying each removed node's neighbours together with collected or
 * newly created edges. The collected edges are then taken out, a critical path is read from what
 * remains and turned into a node list, and the edges are restored. Nodes not on the path are then
 * inserted beside placed neighbours, and the helper edges are removed. nodeCursor sets the shared
 * graph field before the other steps use it.
 */
package layout.circular;

import app.graph.Flags;
import app.graph.GraphPaths;
import app.graph.NodeCursorSource;
import y.base.BooleanMap;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeList2;
import y.base.Graph;
import y.base.Handle;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.util.GraphCleaner;
import y.util.PriorityFunction;
import y.util.queue.NodePriorityQueue;

class SpanningTreeBuilder implements NodeCursorSource
{
    Graph graph;
    boolean reduced = false;
    boolean enabled = false;

  public SpanningTreeBuilder ()
  { }

  public NodeCursor nodeCursor (Graph graph)
  {
    this.graph = graph;

    EdgeList readdEdges  = new EdgeList();

    if (!isReduced()) {
      readdEdges = Flags.createAuxiliaryEdges (graph);
    }

    // isReductionActive reads the same flag as isReduced, so both kinds of helper edges are added
    // together or not at all.
    if (!isReductionActive()) {
        EdgeList critical = Flags.createCriticalEdges (graph);
        readdEdges.append (critical);
    }

    EdgeList2 treePath = buildTree();

    //remove the edges that were added before building the tree
    while (!readdEdges.isEmpty())
    {
      // Helper edges are removed only after buildTree, so they shape the order without staying in
      // the graph.
      graph.removeEdge (readdEdges.popEdge());
    }

    return treePath.nodes();
  }

  public void setEnabled (boolean enabled)
  {
    // Disabling clears reduced, and setReduced(true) sets enabled, so reduced always implies
    // enabled.
    this.enabled = enabled;
    if (!this.enabled)
      reduced = false;
  }

  public boolean isReduced()
  {
    return reduced;
  }

  /**
   * Sets the reduced flag; setting it also enables this builder.
   */
  public void setReduced (boolean reduced)
  {
    this.reduced = reduced;
    if (this.reduced)
      this.enabled = true;
  }

  public boolean isReductionActive()
  {
    return this.reduced;
  }

  EdgeList2 buildTree ()
  {
    // Below three nodes, elimination and path search are skipped and all nodes are returned in
    // graph order.
    if (graph.nodeCount()  < 3) {
      return new EdgeList2 (graph.nodes());
    }

    NodeMap degrees = graph.createNodeMap();
    NodeMap inTree = graph.createNodeMap();
    BooleanMap fixed = graph.createEdgeMap();

    // The lowest-degree node is removed first. The upper bound is the largest degree in the graph
    // plus the node count, since fixed edges may raise a degree by at most one per other node.
    NodePriorityQueue minHeap = new NodePriorityQueue (graph,
            new NodeDegreeMapper(), 0, maxDegree (graph) + graph.nodeCount ());

    // maxDegree is a per-round marker here: it starts at the node count and drops by one each
    // round, so marks from earlier rounds never match. With 7 nodes, four rounds use markers 7, 6,
    // 5 and 4.
    int maxDegree = graph.nodeCount ();
    int index = maxDegree;

    EdgeList removedEdges = new EdgeList();
    GraphCleaner groups = new GraphCleaner (graph);
    while (index > 3)
    {
      Node v = minHeap.removeMin();
      Integer degree = new Integer (maxDegree);
      EdgeList subgraphEdges = new EdgeList();

      // inTree later records whether a neighbour already has an edge among those collected this
      // round.
      for (NodeCursor nodes = v.neighbors(); nodes.ok(); nodes.next()) {
        degrees.set (nodes.node(), degree);
        inTree.setBool (nodes.node(), false);
      }

      //collect the edges between the neighbors of v
      NodeCursor nodes = v.neighbors();
      // An out-edge of a neighbour whose target carries the marker joins two neighbours of v.
      while (nodes.ok()) {
        EdgeCursor adjacency = nodes.node().outEdges();

        EdgeCursor edges = adjacency;
        while (edges.ok())
        {
          Edge edge = edges.edge();
          int degree2 = degrees.getInt (edge.target());
          if (degree2 == maxDegree) {
            subgraphEdges.add (edge);
            inTree.setBool (edge.source(), true);
            inTree.setBool (edge.target(), true);
          }
          edges.next();
        }
        nodes.next();
      }

      // deg(v) − 1 is the edge count of a tree over v's neighbours; edges are created only while
      // fewer were found, and each is flagged as fixed.
      if (subgraphEdges.size() >= v.degree() - 1);
      else {
        Node wildcard = null;
        // Neighbours with no collected edge are paired off; for such neighbours a, b, c and d, the
        // edges a–b and c–d are created.
        for (nodes = v.neighbors(); nodes.ok(); nodes.next()) {
          Node a1 = nodes.node();
          if (degrees.getInt (a1) == maxDegree) {
            if (inTree.getBool (a1));
            else {
              if (wildcard == null)
                wildcard = a1;
              else {
                Edge edge = graph.createEdge (wildcard, a1);
                fixed.setBool (edge, true);
                subgraphEdges.add (edge);
                wildcard = null;
              }
            }
          }
        }

        // A leftover neighbour is joined to the first other neighbour it is not yet adjacent to.
        if (wildcard != null) {
          for (nodes = v.neighbors(); nodes.ok(); nodes.next()) {
            Node a1 = nodes.node();

            if (a1 != wildcard && a1.getEdge (wildcard) == null) {
              Edge edge = graph.createEdge (wildcard, a1);
              fixed.setBool (edge, true);
              subgraphEdges.add (edge);
              break;
            }
          }
        }

        if (subgraphEdges.size() >= v.degree() - 1);
        else {
          // If still short, the least-degree neighbour becomes a hub, linked to other neighbours
          // until the count reaches deg(v) − 1.
          Node specialNode = null;
          int minv = java.lang.Integer.MAX_VALUE;
          for (nodes = v.neighbors(); nodes.ok(); nodes.next()) {
            Node u = nodes.node();
            if (u.degree() < minv) {
              specialNode = u;
              minv = u.degree();
            }
          }

          for (nodes = v.neighbors(); nodes.ok(); nodes.next()) {
            Node u = nodes.node();

            if (specialNode.getEdge (u) == null && specialNode != u) {
              //create a star
              Edge edge = graph.createEdge (specialNode, u);
              fixed.setBool (edge, true);
              subgraphEdges.add (edge);

              if ((subgraphEdges.size() >= v.degree() - 1))
                break;
            }
          }
        }
      }

      // Each neighbour loses v, so its priority drops by one; both ends of each created edge gain
      // one.
      for (nodes = v.neighbors(); nodes.ok(); nodes.next())
        minHeap.decreasePriority (nodes.node());

      for (EdgeCursor edges = subgraphEdges.edges(); edges.ok(); edges.next()) {
        Edge edge = edges.edge();

        if (!fixed.getBool (edge))
          continue;

        minHeap.increasePriority (edge.source());
        minHeap.increasePriority (edge.target());
      }

      removedEdges.append (subgraphEdges);
      // Hiding v keeps it out of later rounds; unhideAll restores every hidden node after the
      // loop.
      groups.hide (v);
      --maxDegree;
      --index;
    }
    groups.unhideAll();

    minHeap.dispose();

    //remove selected edges
    EdgeCursor edges = removedEdges.edges();
    while (edges.ok())
    {
      Edge edge = edges.edge();
      Graph n = edge.getGraph();
      // Created edges are deleted and the graph's own collected edges hidden; an edge no longer in
      // the graph is skipped.
      if (n != null) {
        if (fixed.getBool (edge)) {
          graph.removeEdge (edge);
        } else {
          graph.hideEdge (edge);
        }
      }

      edges.next();
    }

    // The path is taken without the collected edges; the code reads its first two edges, so it
    // expects at least two.
    EdgeList path = GraphPaths.getCriticalPath (graph);
    //translate into a nodeList
    EdgeList2 treePath = new EdgeList2();
    Edge ea = (Edge)path.elementAt (0);
    Edge eb = (Edge)path.elementAt (1);
    Node startNode = null;
    // For path edges (b,a) and (b,c), the start is a and the list becomes a, b, c.
    if (ea.source() == eb.source() || ea.source() == eb.target()) {
      startNode = ea.target();
    } else {
      startNode = ea.source();
    }

    treePath.add (startNode);
    for (EdgeCursor ec = path.edges(); ec.ok(); ec.next()) {
      ea = ec.edge();
      Node opposite = ea.opposite (startNode);

      treePath.add (opposite);
      startNode = opposite;
    }

    //restore the graph topology
    for (edges = removedEdges.edges(); edges.ok(); edges.next()) {
      Edge edge = edges.edge();
      if (fixed.getBool (edge))
        continue;

      if (edge.getGraph() == null) {
        graph.reinsertEdge (edge);
      }
    }

    graph.disposeNodeMap (inTree);
    graph.disposeEdgeMap (fixed);
    graph.disposeNodeMap (degrees);

    mergeGroups (treePath);

    return treePath;
  }

  void mergeGroups (EdgeList2 tree)
  {
    if (tree.size() < graph.nodeCount()) {
      //skip this step if the spanning tree covers all nodes
      NodeMap treeNodes = graph.createNodeMap();
      Handle h = tree.firstCell();
      while (h != null) {
        treeNodes.set ((Node)h.getInfo(), h);
        h = h.next();
      }

      // A count grows as the order grows, but never beyond the node's degree.
      NodePriorityQueue minHeap = new NodePriorityQueue (graph,
              new GroupMembershipCounter (treeNodes),
              0, maxDegree (graph), new GroupMembershipCounter (treeNodes));

      while (!minHeap.isEmpty())
      {
        // The node with the most already-placed neighbours comes first; a node without any placed
        // neighbour is not inserted.
        Node v = minHeap.removeMax();
        //insert v next to its first neighbor that is already in the tree
        for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
          Node u = nc.node();
          Handle assignedIt = (Handle)treeNodes.get (u);
          if (assignedIt != null) {
            Handle inserted;
            // If v is adjacent to the node after u (cyclically), it goes between them; otherwise
            // it goes before u.
            Node adj = (Node)tree.nextCyclic (assignedIt).getInfo();
            if (v.getEdge (adj) != null) {
              //we have to insert the node before or after the referenced node
              inserted = tree.insertAfter (v, assignedIt);
            } else {
              inserted = tree.insertBefore (v, assignedIt);
            }

            treeNodes.set (v, inserted);
            break;
          }
        }

        // Placing v gives each unplaced neighbour one more placed neighbour, raising its priority.
        for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
          Node u = nc.node();
          Object item = treeNodes.get (u);
          if (item != null)
            continue;
          else {
            minHeap.increasePriority (u);
          }
        }
      }

      graph.disposeNodeMap (treeNodes);
      minHeap.dispose();
    }
  }

  int maxDegree (Graph g)
  {
    int degree = 0;
    for (NodeCursor cur = g.nodes(); cur.ok(); cur.next()) {
      degree = Math.max (degree, cur.node().degree());
    }
    return degree;
  }

  static class NodeDegreeMapper extends PriorityFunction
  {
    public int getPriority (Object nodeVal) {
      return ((Node)nodeVal).degree();
    }
  }

  static class GroupMembershipCounter extends PriorityFunction
  {
    NodeMap nodeMap;

    GroupMembershipCounter (NodeMap groupMap) {
      this.nodeMap = groupMap;
    }

    /**
     * Priority is the number of neighbours already in the sequence; isCandidate restricts the
     * queue to nodes not yet placed.
     */
    public int getPriority (Object nodeVal) {
      int count = 0;
      for (NodeCursor nc = ((Node)nodeVal).neighbors(); nc.ok(); nc.next())
        if (nodeMap.get (nc.node()) != null)
          ++count;

      return count;
    }

    public boolean isCandidate (Object nodeVal) {
      return nodeMap.get ((Node)nodeVal) == null;
    }
  }

}
