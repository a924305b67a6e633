package app.graph;

import java.util.ArrayList;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.queue.BucketQueue;

/**
 * An algorithm for calculating a rank assignment using a primal simplex
 * algorithm.
 */
 
class NetworkSimplex 
{
	// Note: 
	// Most of the information stored in this class is shared between the methods
	// of NetworkSimplex and is kept in fields instead of being passed as arguments.

	// INPUT VARIABLES

  private Graph graph;   // Graph responsible for the layout

  private int[] edgeWeight;
  private int[] edgeOffset;
 
  private int[] nodeRank;

	// Variables related to the LowRanks Algorithm

  private Node root;
  private int[] postOrder;
  private int[] preOrder;
  private Edge[] parentEdge;
  private int[] treeDepth;
  private CellList[] childLists;

  // Used to keep track of tree edges
  private ListCell cursor;
  private boolean[] inTree;
  private CellList treeNodes;

  private int[] shift;
  private int[] offsets;

	// Sizes of the current layout
  private int nodeCount;
  private int edgeCount;

  // Variables used for the exchangeEdges function

  private boolean[] reversed;

  // preoder traversal variables

  private int[] visitCount;
  private int[] stack;
  private int[] delta;

	// used to pairwise access the graph edges and node
  private Edge[] edges;
  private int[] sourceOf;
  private int[] targetOf;

  private java.util.ArrayList subtreeList;
  private java.util.ArrayList pendingEdges;	

  // Maintain the tree edges with respect to their original sorting
  private ListCell[] cellsForward;
  private ListCell[] cellsBackward;	

	/**
	 * Rank assignment for the nodes.
	 *
	 *
	 * @param graph	stores graph structure
	 *@param nodeRank stores table to compute rank for each node, rank data will be written to this table
	 *@param edgeWeight stores a weight for each edge, 1 is used if null 
	 *@param edgeOffset stores a minimum edge length for each edge, 1 is used if null 
	 *@return the number of used layers
	 */

  public int rank(Graph graph, NodeMap nodeRank, DataProvider edgeWeight, DataProvider edgeOffset) {
    return rank(graph, nodeRank, edgeWeight, edgeOffset, null, null, false, Long.MAX_VALUE);
  }

  /**
   *
   * Rank assignment for the nodes.
   *
   *
	 *@param graph	stores graph structure
	 *@param nodeRank stores table to compute rank for each node, rank data will be written to this table
	 *@param edgeWeight stores a weight for each edge, 1 is used if null 
	 *@param edgeOffset stores a minimum edge length for each edge, 1 is used if null 
	 *@param timeout timeout duration in milliseconds
	 *@return the number of used layers
   */

  public int rank(Graph graph, NodeMap nodeRank, DataProvider edgeWeight, DataProvider edgeOffset, long timeout) {
    return rank(graph, nodeRank, edgeWeight, edgeOffset, null, null, false, timeout);
  }

  /**
   * performs an incremental rank assignment.
   *
   *
	 *@param graph	stores graph structure
	 *@param nodeRank stores table to compute rank for each node, rank data will be written to this table
	 *@param edgeWeight stores a weight for each edge, 1 is used if null 
	 *@param edgeOffset stores a minimum edge length for each edge, 1 is used if null 
	 *@param treeEdge stores a boolean that indicates whether an edge is currently a part of the simplex tree
	 *@param root node to be used as root for the simplex tree
	 *@param useRanksAsHint boolean whether the current ranks should serve as a starting hint in the calculations
   */

  public int rank(Graph graph, NodeMap nodeRank, DataProvider edgeWeight, DataProvider edgeOffset, DataProvider treeEdge, Node root, boolean useRanksAsHint) {
    return rank(graph, nodeRank, edgeWeight, edgeOffset, treeEdge, root, useRanksAsHint, Long.MAX_VALUE);
  }

	/**
	 *	Applies Rank assignment algorithm.
	 *
	 *
	 *@param graph	stores graph structure
	 *@param nodeRank stores table to compute rank for each node, rank data will be written to this table
	 *@param edgeWeight stores a weight for each edge, 1 is used if null 
	 *@param edgeOffset stores a minimum edge length for each edge, 1 is used if null 
	 *@param treeEdge stores a boolean that indicates whether an edge is currently a part of the simplex tree
	 *@param root node to be used as root for the simplex tree
	 *@param useRanksAsHint boolean whether the current ranks should serve as a starting hint in the calculations
	 *@param timeout timeout duration in milliseconds
	 *@return the number of used layers
	 */
  public int rank(Graph graph, NodeMap nodeRank, DataProvider edgeWeight, DataProvider edgeOffset, DataProvider treeEdge, Node root, boolean useRanksAsHint, long timeout) {
    long startTime = System.currentTimeMillis();

    // Handle trivial drawings

		// empty graph
    if (graph.nodeCount() < 1) {
      return 0;
    }
		// has only one node
    if (graph.nodeCount() == 1) {
      // A lone node gets rank 0 and one layer, and no edge data is read.
      nodeRank.setInt(graph.firstNode(), 0);
      return 1;
    }

    this.graph = graph;

		// Initalize the internal state of the class

    initialize(nodeRank, edgeWeight, edgeOffset, useRanksAsHint, root, treeEdge, timeout, startTime);

		// Improve ranking

		while (System.currentTimeMillis() - startTime < timeout) {
			Edge edge;
			Edge leaving;

			if ((leaving = nextNegativeCutEdge()) != null) {
				edge = findEnteringEdge(leaving);
				exchangeEdges(leaving, edge);
			}
			else {
				break;
			}
		}

		// normalize
		int maxRank = normalizeRanks();

    // Copy rank values back
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      nodeRank.setInt(nc.node(), this.nodeRank[nc.node().index()]);
    }

    return maxRank;
  }

  private void initialize(NodeMap nodeRank, DataProvider edgeWeight, DataProvider edgeOffset, boolean useRanksAsHint, Node root_, DataProvider treeEdge, long timeout, long startTime) {
		// initialize input variables

    nodeCount = graph.nodeCount();
		edgeCount = graph.edgeCount();

		// setup edgeWeight
    this.edgeWeight = new int[edgeCount];
    if (edgeWeight != null) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				this.edgeWeight[edge.index()] = edgeWeight.getInt(edge);
      }
    }
    else {
      for (int i = 0; i < this.edgeWeight.length; i++) {
        this.edgeWeight[i] = 1;
			}
    }

    this.edgeOffset = new int[edgeCount];
    if (edgeOffset != null) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				this.edgeOffset[edge.index()] = edgeOffset.getInt(edge);
      }
    }
    else {
      for (int i = 0; i < this.edgeWeight.length; i++) {
        this.edgeOffset[i] = 1;
			}
    }

		// store the node rank in an int array
    this.nodeRank = new int[nodeCount];
    if (useRanksAsHint) {
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				Node node = nc.node();
				this.nodeRank[node.index()] = nodeRank.getInt(node);
      }
    }
    else {
      computeInitialRanks();
		}

		// Initialize the other private data structures

    // low rank data structures
    postOrder = new int[nodeCount];
    preOrder = new int[nodeCount];
    treeDepth = new int[nodeCount];
    parentEdge = new Edge[nodeCount];	

    shift = new int[edgeCount];

    // offsets stays null in the single-word case, and every cut value method branches on that
    // null.
    offsets = this.hasOddLength() ? new int[edgeCount] : null;

    treeNodes = new CellList();
    // Without a given root, the first node is used.
    root = (root_ != null ? root_ : graph.nodes().node());
    cellsForward = new ListCell[edgeCount];
    cellsBackward = new ListCell[edgeCount];
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      int index = edge.index();
      cellsForward[index] = new ListCell(index, edge);
      cellsBackward[index] = new ListCell(index, edge);
    }

		// Child lists of the spanning tree

    childLists = new CellList[nodeCount];
    for (int i = 0; i < childLists.length; i++) {
      childLists[i] = new CellList();
		}

		// Marker vector for edges currently in the spanning tree
    inTree = new boolean[edgeCount];

		// Given tree edges are taken as they are, with no tightness check.
		if (treeEdge != null) {
			for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				if (treeEdge.getBool(edge)) {
					inTree[edge.index()] = true;
				}
			}
		} else {
			buildFeasibleTree(timeout);
		}

		// builds the child lists and the list of tree edges
		buildSubtreeLists();

    // Start iterating the treeNodes outwards
    cursor = treeNodes.head;

		// Data structures needed for exchangeEdges
    // Marker
    reversed = new boolean[edgeCount];
    // Rank difference
    visitCount = new int[nodeCount];
    delta = new int[nodeCount];

    sourceOf = new int[edgeCount];
    targetOf = new int[edgeCount];
    // sourceOf, targetOf and edges are filled by position i but read by edge.index() elsewhere, so
    // edges[i] must have index i.
    edges = graph.getEdgeArray();
    for (int i = 0; i < edgeCount; i++) {
			Edge edge = edges[i];
			sourceOf[i] = edge.source().index();
			targetOf[i] = edge.target().index();
		}

		subtreeList = new ArrayList(nodeCount);
    pendingEdges = new ArrayList(nodeCount);
    stack = new int[nodeCount];

		// Timeout check

		if (timeout - System.currentTimeMillis() + startTime > 0) {
			optimize();
		}
  }

  /**
   * Indicates whether the running sum of the edge weights
   * overflows the int range.
   */
  private boolean hasOddLength() {
    // Any prefix sum that turns negative makes cut values use the two-word (offsets, shift) form.
    // This happens on wrapping past Integer.MAX_VALUE or through negative weights; for example,
    // weights MAX_VALUE and 1 wrap to MIN_VALUE.
    int sum = 0;
    for (int i = 0; i < edgeWeight.length; i++) {
      if ((sum += edgeWeight[i]) < 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Computes the simple initial rank assignment.
   */
  private void computeInitialRanks() {
    Graph G = graph;

		// push the successors of each node below it, in the given node order
			for (NodeCursor nc = ComponentLabels.sortNodes(G).nodes(); nc.ok(); nc.next()) {
				Node node = nc.node();
				int rank = nodeRank[node.index()];
				EdgeCursor ec = node.outEdges();
				for (; ec.ok(); ec.next()) {
					Edge edge = ec.edge();
					// Each target is raised to at least its source's rank plus the edge offset,
					// with all ranks starting at 0. If the order visits each source before its
					// targets, every edge ends with nonnegative slack.
					int target = rank + edgeOffset[edge.index()];
					if (target > nodeRank[edge.target().index()]) {
						nodeRank[edge.target().index()] = rank + edgeOffset[edge.index()];
					}
				}
			}
  }

  private void buildFeasibleTree(long timeout) {
		(new TightTreeBuilder()).computeLevels(graph, nodeRank, edgeOffset, timeout);

    ArrayList active = new ArrayList(); // used as a stack with add/get/remove
    active.add(root);

    // Stores for each node whether it is already processed
    boolean[] visited = new boolean[nodeCount];

		// one edge cursor per node, kept across visits
		EdgeCursor[] iterators = new EdgeCursor[nodeCount];
		NodeCursor nc = graph.nodes();
		for (; nc.ok(); nc.next()) {
				iterators[nc.node().index()] = nc.node().edges();
			}

    // This is a depth-first search over tight edges (slack 0) in either direction. Each node's
    // cursor resumes where it stopped, and a node is popped only once no tight edge reaches a new
    // node.
    while (!(active.isEmpty())) {

      Node node = (Node) active.get(active.size() - 1);
      visited[node.index()] = true;
			EdgeCursor ec = iterators[node.index()];
			for (; ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				Node target = edge.opposite(node);
				if (!visited[target.index()] && (nodeRank[edge.target().index()] - nodeRank[edge.source().index()] - edgeOffset[edge.index()] == 0)) {
					inTree[edge.index()] = true;
					active.add(target);
					break;
				}
			}
      if (active.get(active.size() - 1) == node) {
					// last child for this node processed, finish processing the node
					active.remove(active.size() - 1);
			}
    }
  }

  private void buildSubtreeLists() {
    ArrayList active = new ArrayList();
    active.add(root);

    // Stores for each node whether it is already processed
    boolean[] visited = new boolean[nodeCount];

		// one edge cursor per node, kept across visits
		EdgeCursor[] iterators = new EdgeCursor[nodeCount];
		NodeCursor nc = graph.nodes();
		for (; nc.ok(); nc.next()) {
				iterators[nc.node().index()] = nc.node().edges();
			}

    // This is the same traversal restricted to marked tree edges; it records parent edges, child
    // cells and the treeNodes list.
    while (!(active.isEmpty())) {
      Node node = (Node) active.get(active.size() - 1);
      visited[node.index()] = true;
			EdgeCursor ec = iterators[node.index()];
			for (; ec.ok(); ec.next()) {
				Edge edge = ec.edge();
				Node target = edge.opposite(node);

				if (!visited[target.index()]) {
					if (inTree[edge.index()]) {
						ListCell listCell = cellsForward[edge.index()];
						listCell.node = target.index();
						childLists[node.index()].append(listCell);
						parentEdge[target.index()] = edge;	
	
						// Add tree edge
						treeNodes.append(cellsBackward[edge.index()]);
						active.add(target);
						break;
					}
				}
			}
      if (active.get(active.size() - 1) == node) {
					// last child for node processed, finish processing the node
					active.remove(active.size() - 1);
			}
    }
  }


  /**
   *
   * Joint recalculation of the cut value and and the offset for each
   * edge e in E' from G = (V,E') coupled to the node v in V'
   * from T = (V, E').
   *
   */
  
  private void updateCutValues(Node v) {
    if (v == root) {
      return;
    }

    Edge inTreeEdge = parentEdge[v.index()];
    // cut value
    int c = edgeWeight[inTreeEdge.index()];
    // offset value
    int o = 0;
		// result holder for the offset arithmetic
		IntPair pair = new IntPair();

    if (offsets == null) // int case
    {
      for (EdgeCursor ecur = v.edges(); ecur.ok(); ecur.next()) {
        Edge edge = ecur.edge();
				int id = edge.index();

				// update the equal leave tree edges
				if (inTree[id]) {
					if (edge != inTreeEdge)  {
						if (sharesNode(edge, inTreeEdge)) {
							c += shift[id] - edgeWeight[id];
						}
						else {
							c += edgeWeight[id] - shift[id];
						}
					}
				} else {
					// and the non leave tree edges
					if (sharesNode(inTreeEdge, edge)) {
						// equal
						c -= edgeWeight[id];
					}
					else {
						// opposite
						c += edgeWeight[id];
					}
				}

      }
    }
    else // two-word (offset, value) case
    {
      for (EdgeCursor ecur = v.edges(); ecur.ok(); ecur.next()) {
        Edge edge = ecur.edge();
				int id = edge.index();

				// update the equal leave tree edges
				if (inTree[id]) {
					if (edge != inTreeEdge)  {
						if (sharesNode(edge, inTreeEdge)) {
							subtractOffsets(offsets[id], shift[id], 0, edgeWeight[id], pair);
							addOffsets(o, c, pair.first, pair.second, pair);
							o = pair.first;
							c = pair.second;
						}
						else {
							subtractOffsets(0, edgeWeight[id], offsets[id], shift[id], pair);
							addOffsets(o, c, pair.first, pair.second, pair);
							o = pair.first;
							c = pair.second;
						}
					}
				} else {
					// and the non leave tree edges
					if (sharesNode(edge, inTreeEdge)) {
						// equal
						subtractOffsets(o, c, 0, edgeWeight[id], pair);
						o = pair.first;
						c = pair.second;
					}
					else {
						// opposite
						addOffsets(o, c, 0, edgeWeight[id], pair);
						o = pair.first;
						c = pair.second;
					}
				}
      }
    }

    // store cut value
    shift[inTreeEdge.index()] = c;

    // store offset
    if (offsets != null) {
      this.offsets[inTreeEdge.index()] = o;
		}
  }

  /**
   * True when one edge enters the shared node and the other leaves it. The check gives the same
   * result with the arguments swapped.
   */
  private boolean sharesNode(Edge edge1, Edge edge2) {
		return (edge1.source() == edge2.target() || edge1.target() == edge2.source());
	}

  private void computeLowLimitsFrom(Node x, Node o, int l, int d) {
    computeLowLimits(x, o, l, d);
  }

  private void computeLowLimits(Node x, Node o, int l, int depth) {
   // p is -1 when no rank shift is wanted, as in the full traversal started from optimize.
   final int p = (o == null ? -1 : o.index());

    int child;
    int topmostNode = x.index();
		int staticDelta = 0;
    int currentNode;
    // explicit stack instead of recursion
    int index = 0;
    stack[index] = topmostNode;

    delta[topmostNode] = 0;

    final int[] firstOutEdgeIndex = edgeOffset;
    final CellList[] firstEdgeOfNode = childLists;
    final int[] nodeRank = this.nodeRank;
    final Edge[] parentEdges = this.parentEdge;
    final int[] visitCount = this.visitCount;
    final int[] preOrder = this.preOrder;
    final int[] treeDepth = this.treeDepth;
    final int[] postOrder = this.postOrder;
    final int[] sourceOf = this.sourceOf;
    final int[] targetOf = this.targetOf;

    // Loop as long as there are nodes on the stack
    while (index >= 0) {

      // Peek at the top element but don't remove it
      currentNode = stack[index];

      // visitCount is never reset, and each traversal adds exactly two per visited node. So only
      // its parity tells a first visit from a return.
      if (visitCount[currentNode] % 2 == 0) {
				// Only in the first visit

				staticDelta = delta[currentNode];
				

				// Fill in the lowest post-order number of the subtree and the depth
				visitCount[currentNode]++;
				// preOrder gets the next postorder number still to be assigned, which is the
				// lowest postorder number in this node's subtree.
				preOrder[currentNode] = l;
				treeDepth[currentNode] = depth++;

				// prevRank adaptions
				if (currentNode == p) {
					int index2 = parentEdges[p].index();
					int source = sourceOf[index2];
					int target = targetOf[index2];
					if (source == p) {
						staticDelta = -firstOutEdgeIndex[index2] - nodeRank[source] + nodeRank[target];
					}
					else {
						staticDelta = firstOutEdgeIndex[index2] + nodeRank[source] - nodeRank[target];
					}
				}

				nodeRank[currentNode] += staticDelta;

				for (ListCell listCell = firstEdgeOfNode[currentNode].head; listCell != null; listCell = listCell.next) {
					child = listCell.node;
					delta[child] = staticDelta;	
					// Children go on the stack above their parent, which stays there until all of
					// them are popped. The stack needs at most nodeCount slots, since each tree
					// node is pushed once per traversal.
					stack[++index] = child;
				}
      } else {
				// Encounter the second time, fill in post-order numbers
				visitCount[currentNode]++;
				postOrder[currentNode] = l++;

				// Pop
				--index;
				--depth;
			}
    }
  }

  private boolean isCandidateEdge(Edge edge, Node source) {
    return !(crossesTreeCut(edge, source, root));
  }

  private boolean crossesTreeCut(Edge edge, Node source, Node root) {
		return separatedByCut(edge.target().index(), edge.source().index(), source.index(), root.index());
	}

  private boolean separatedByCut(int i, int j, int v, int w) {
    int x2; // postOrder number of the lower end of i->j
    int x1; // lowest postOrder number in the subtree of the lower end of i->j
    int ix, jx;
    if (postOrder[i] > postOrder[j]) {
      x2 = postOrder[j];
      x1 = preOrder[j];
    }
    else {
      x2 = postOrder[i];
      x1 = preOrder[i];
    }
    ix = postOrder[v];
    jx = postOrder[w];
    return !(((x1 <= ix) && (x1 <= jx) && (x2 >= ix) && (x2 >= jx)) ||
      (((x1 > ix) || (x2 < ix)) && ((x1 > jx) || (x2 < jx))));
  }


  private Node combinePaths(Node v, Node w, ArrayList list, boolean[] backwardMarker) {
    int i = v.index();
    int j = w.index();

		Edge parentEdge;
    pendingEdges.clear();

		// The deeper end climbs first until both depths match, then both ends climb together. The
		// node where they meet is returned.
		while (treeDepth[i] < treeDepth[j]) {
			parentEdge = this.parentEdge[j];
			pendingEdges.add(parentEdge);

			// backwardMarker is set when the edge runs against the walk from v through the meeting
			// node to w. W-side edges go to pendingEdges and are appended in reverse, so the list
			// follows that walk.
			backwardMarker[parentEdge.index()] = (parentEdge.target() != w);
			w = parentEdge.opposite(w);
			j = w.index();
		}

		while(treeDepth[i] > treeDepth[j]) {
			parentEdge = this.parentEdge[i];
			list.add(parentEdge);

			backwardMarker[parentEdge.index()] = (parentEdge.source() != v);
			v = parentEdge.opposite(v);
			i = v.index();
		}		

    while (v != w) {

      parentEdge = this.parentEdge[i];
      list.add(parentEdge);

			backwardMarker[parentEdge.index()] = (parentEdge.source() != v);
      v = parentEdge.opposite(v);
      i = v.index();

			parentEdge = this.parentEdge[j];
			pendingEdges.add(parentEdge);

			backwardMarker[parentEdge.index()] = (parentEdge.target() != w);
			w = parentEdge.opposite(w);
			j = w.index();

    }

    int end = pendingEdges.size();
		for (end-- ;end >= 0;end--) {
			list.add(pendingEdges.get(end));
    }
    return v;
  }

	private Edge nextNegativeCutEdge() {

		// get internal variables
    final int[] nodeCutValues = shift;
    final int[] nodeOffsetsValues = offsets;
    int max = nodeCount;
    ListCell lc = cursor;

    // At most nodeCount cells are checked, which is enough for one full round of the nodeCount - 1
    // tree edges, wrapping to the head at the end of the list. The search resumes after the last
    // returned cell, so the pick rotates. null means no tree edge has a negative cut value, and
    // the main loop then stops.
    for (int i = 0; i++ < max; ) {

			if (lc == null) {
				lc = treeNodes.head;
			}

			if (nodeOffsetsValues == null) {
				if (nodeCutValues[lc.index] < 0) {
					Edge e = lc.edge;
					cursor = lc.next;
					return e;
				}
			} else {
				// In the two-word case the sign of a cut value is the sign of its high word.
				if (nodeOffsetsValues[lc.index] < 0) {
					Edge e = lc.edge;
					cursor = lc.next;
					return e;
				}
			}
			lc = lc.next;
    }
	
    cursor = lc;
    return null;
	}

  private Edge findEnteringEdge(Edge leavingEdge) {

    int currentEnteringEdge = -1;
    int minimumSlack = Integer.MAX_VALUE;
    int currentEdge, source, target, slack;

    int leavingEdgeSource = leavingEdge.source().index();
    int leavingEdgeTarget = leavingEdge.target().index();
    int leavingEdgeSourceA, targetAv, targetBv;

		final int leavingEdgeSourceA2;

    final int[] postOrder = this.postOrder;
    final int[] preOrder = this.preOrder;

    // The lower end of the leaving edge is the endpoint with the smaller postorder number. A node
    // lies in that end's subtree exactly when its postorder number falls within [preOrder,
    // postOrder] of that end.
    int ix;
    if (postOrder[leavingEdgeSource] > postOrder[leavingEdgeTarget]) {
      leavingEdgeSourceA = postOrder[leavingEdgeTarget];
      leavingEdgeSourceA2 = preOrder[leavingEdgeTarget];
    }
    else {
      leavingEdgeSourceA = postOrder[leavingEdgeSource];
      leavingEdgeSourceA2 = preOrder[leavingEdgeSource];
    }
    ix = postOrder[leavingEdgeTarget];

    final int[] sourceOf = this.sourceOf;
    final int[] targetOf = this.targetOf;
		final int[] nodeRank = this.nodeRank;
		final int[] edgeOffset = this.edgeOffset;

    // Loop over all edges
    for (currentEdge = edgeCount - 1; currentEdge >= 0; --currentEdge) {
      source = sourceOf[currentEdge];
      target = targetOf[currentEdge];
      // Calculate the slack
			slack = nodeRank[target] - nodeRank[source] - edgeOffset[currentEdge];
      
      // Only select the edge with the minimum slack
      if (minimumSlack > slack) {

				targetAv = postOrder[source];
				targetBv = postOrder[target];
				
        // Check if the edge is a candidate
        if ((leavingEdgeSourceA2 > targetBv || leavingEdgeSourceA < targetBv ||
             ((leavingEdgeSourceA2 > targetAv || leavingEdgeSourceA < targetAv) &&
              (leavingEdgeSourceA2 > ix || leavingEdgeSourceA < ix))) &&
            ((leavingEdgeSourceA2 <= targetBv && leavingEdgeSourceA >= targetBv) ||
             (leavingEdgeSourceA2 <= targetAv && leavingEdgeSourceA >= targetAv && leavingEdgeSourceA2 <= ix && leavingEdgeSourceA >= ix)))
        {
          minimumSlack = slack;
          currentEnteringEdge = currentEdge;
        }
      }
    }

    // return the edge to enter the new tree
    return edges[currentEnteringEdge];
  }

  /**
   * Exchanges the two given tree edges. Also updates the offset data structure.
   */
  private void exchangeEdges(Edge leavingEdge, Edge enteringEdge) {
    subtreeList.clear();

    int leavingEdgeIndex = leavingEdge.index();
    int enteringEdgeIndex = enteringEdge.index();

    Node V, W, replacementNode, joinNode;

		// Calculate base objects
    Node source = enteringEdge.source();
    boolean enteringEdgeForwardCandidate = isCandidateEdge(leavingEdge, enteringEdge.target());

    // Get the nodes for which we need to perform the path
    if (enteringEdgeForwardCandidate) {
      // directed path in tree
      V = source;
      W = enteringEdge.target();

      // The tree path from V to W plus the entering edge back from W to V form a cycle, and
      // reversed marks edges oriented against it. Here the entering edge runs from V to W, so it
      // is marked.
      reversed[enteringEdgeIndex] = true;
      joinNode = combinePaths(V, W, subtreeList, reversed);
    }
    else {
      // directed path in tree
      V = enteringEdge.target();
      W = source;

      reversed[enteringEdgeIndex] = false;
      joinNode = combinePaths(V, W, subtreeList, reversed);
    }

    // node that must be connected after removing leaving edge
    Edge forwardCandidate = enteringEdge;
    replacementNode = V;

    boolean performForwardExchange = true;

    // delta and o are the leaving edge's cut value as low and high words; in the single-word case
    // o is not read.
    int delta = shift[leavingEdgeIndex];
		int o = offsets == null ? 0 : offsets[leavingEdgeIndex];

		boolean leavingEdgeReversed = reversed[leavingEdgeIndex];

		IntPair tmp = new IntPair();

    if (offsets == null) // single-word case
    {
      int replacementNodeIndex = replacementNode.index();
      for (int i = 0, max = subtreeList.size(); i < max; i++) {
        Edge edge = (Edge) subtreeList.get(i);
				int index = edge.index();

				// Cycle edges oriented like the leaving edge lose its cut value, and the others
				// gain it. The entering edge then takes the cut value, with its sign set by its
				// orientation.
				if (reversed[index] == leavingEdgeReversed) {
					shift[index] -= delta;
				}
				else {
					shift[index] += delta;
				}

        // Only V-side edges up to the leaving edge are reoriented. Each step makes the previous
        // edge the parent edge of the node below, then moves this edge's cell to the lower node's
        // child list, pointing at the upper node. This relies on combinePaths listing V-side edges
        // first and on the leaving edge lying on that side, which holds because V is in the
        // subtree the leaving edge cuts off.
        if (performForwardExchange) {
          parentEdge[replacementNodeIndex] = forwardCandidate;

          int lastReplacementNodeIndex = replacementNodeIndex;

          replacementNode = edge.opposite(replacementNode);
          replacementNodeIndex = replacementNode.index();

          ListCell kept = cellsForward[index];

          childLists[replacementNodeIndex].remove(kept);

          // The leaving edge's cell is only removed, since that edge leaves the tree.
          if (edge != leavingEdge) {
						childLists[lastReplacementNodeIndex].append(kept);
						kept.node = replacementNodeIndex;
						forwardCandidate = edge;
          }
          else {
            performForwardExchange = false;
          }
        }
      }

			if (reversed[leavingEdgeIndex] == reversed[enteringEdgeIndex]) {
				shift[enteringEdgeIndex] = -delta;
			}
			else {	
				shift[enteringEdgeIndex] = delta;
			}
    }
    else {  // two-word (offset, value) case

      int replacementNodeIndex = replacementNode.index();
      for (int i = 0, max = subtreeList.size(); i < max; i++) {
        Edge edge = (Edge) subtreeList.get(i);
				int index = edge.index();

				if (reversed[index] == leavingEdgeReversed) {
					subtractOffsets(offsets[index], shift[index], o, delta, tmp);
				}
				else {
					addOffsets(offsets[index], shift[index], o, delta, tmp);
				}
				offsets[index] = tmp.first;
				shift[index] = tmp.second;

        if (performForwardExchange) {
          parentEdge[replacementNodeIndex] = forwardCandidate;

          int lastReplacementNodeIndex = replacementNodeIndex;

          replacementNode = edge.opposite(replacementNode);
          replacementNodeIndex = replacementNode.index();

          ListCell kept = cellsForward[index];

          childLists[replacementNodeIndex].remove(kept);

          if (edge != leavingEdge) {
						childLists[lastReplacementNodeIndex].append(kept);
						kept.node = replacementNodeIndex;
						forwardCandidate = edge;
          }
          else {
            performForwardExchange = false;
          }
        }
      }

			if (reversed[leavingEdgeIndex] == reversed[enteringEdgeIndex]) {
				negateOffset(o, delta, tmp);
				offsets[enteringEdgeIndex] = tmp.first;
				shift[enteringEdgeIndex] = tmp.second;
			}
			else {
				offsets[enteringEdgeIndex] = o;
				shift[enteringEdgeIndex] = delta;
			}
    }

		// update tree edges info
		inTree[leavingEdgeIndex] = false;
		inTree[enteringEdgeIndex] = true;

    // treeNodes holds the backward cells and childLists the forward ones, so each tree edge can
    // sit in both lists at once.
    treeNodes.remove(cellsBackward[leavingEdgeIndex]);
    treeNodes.append(cellsBackward[enteringEdgeIndex]);

    final int replacement = joinNode.index();

    ListCell listCell = cellsForward[enteringEdgeIndex];
    // The entering edge's cell goes to the child list of its root-side end. Only the subtree under
    // the join node changes shape, so renumbering restarts there with the join node's old lowest
    // postorder number and depth. Ranks below the subtree-side end are shifted so the entering
    // edge becomes tight.
    if (isCandidateEdge(leavingEdge, source)) {
			int v = enteringEdge.target().index();
			int u = source.index();

			listCell.node = v;
			childLists[u].append(listCell);
			computeLowLimitsFrom(joinNode, enteringEdge.target(), preOrder[replacement], treeDepth[replacement]);
    }
    else {
			int v = enteringEdge.source().index();
			int u = enteringEdge.target().index();

			listCell.node = v;
			childLists[u].append(listCell);
			computeLowLimitsFrom(joinNode, enteringEdge.source(), preOrder[replacement], treeDepth[replacement]);
    }
  }

  private int normalizeRanks() {
    int min = Integer.MAX_VALUE;
    int max = Integer.MIN_VALUE + 1;

		int i = 0;
    for (; i < nodeRank.length; i++) {
			int value = nodeRank[i];
			if (value < min) {
				min = value;
			}
			if (value > max) {
				max = value;
			}
    }

    // For example, ranks 3, 5 and 4 become 0, 2 and 1, and 3 layers are returned.
    if (min != 0) {
			for (i = 0; i < nodeRank.length; i++) {	
				nodeRank[i] -= min;
			}
      max -= min;
    }

    return max + 1;
  }

  //
  // DEBUG
  //

  private void checkConsistency() {
    // error stays true only if every check passes, and it is printed as the overall result.
    boolean error = true;
    NodeList queue = new NodeList();
    // Check tree consistency
    queue.add(root);

    boolean[] visited = new boolean[nodeCount];

    while (!queue.isEmpty()) {
      Node source = queue.popNode();
      visited[source.index()] = true;

      for (ListCell listCell = childLists[source.index()].head; listCell != null; listCell = listCell.next) {
        Edge edge = edges[listCell.index];
        queue.push(edge.opposite(source));

        if (parentEdge[edge.opposite(source).index()] != edge) {
          error = false;
          System.out.println("Parent inconsistent");
        }

        if (!inTree[listCell.index]) {
          error = false;
          System.out.println("treeEdge mark inconsistent");
        }
        if (visited[edge.opposite(source).index()]) {
          error = false;
          System.out.println("Loop !");
        }
        if (nodeRank[edge.target().index()] - nodeRank[edge.source().index()] - (edgeOffset[edge.index()]) != 0) {
          error = false;
          System.out.println("Slack int Tree != 0");
        }
      }
    }
    // Check tree edge slack
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			int slack = (int) (nodeRank[edge.target().index()] - nodeRank[edge.source().index()] - (edgeOffset[edge.index()]));
			if (slack < 0) {
				error = false;
				System.out.println("Slack < 0");
			}
    }
    // Check whether all nodes are visited
    for (int i = 0; i < nodeCount; i++) {
			if (!visited[i]) {
				error = false;
				System.out.println("Node not visited !");
			}
    }
    System.out.println("Conistent:" + error);
  }

  private void optimize() {
    // The first traversal numbers postorders from 1 at depth 0 and shifts no ranks.
    computeLowLimitsFrom(root, null, 1, 0);

    // Update the cut values bottom up, deepest nodes first
    int nc = graph.nodeCount();
    BucketQueue pq = new BucketQueue(graph, nc + 1);

    // Fill the priority queue for fast access to the next node
    for (NodeCursor nodeCursor = graph.nodes(); nodeCursor.ok(); nodeCursor.next()) {
			Node next = nodeCursor.node();
			// The priority nc minus depth puts the deepest nodes first, so child cut values are
			// final before a parent edge is computed. Depths 0..nc-1 give priorities 1..nc, which
			// fit in the nc + 1 buckets.
			pq.add(next, nc - treeDepth[next.index()]);
    }

    // Update all cut/offset values
    while (!pq.isEmpty()) {
			Node next = pq.removeMin();
			updateCutValues(next);
    }
    pq.dispose();
  }

  /**
   * index is the edge index, and node is the index of the child end while the cell is in a child
   * list. Each edge has a forward cell for childLists and a backward cell for treeNodes, because a
   * cell links into only one list at a time.
   */
  static final class ListCell {
    ListCell next;
    ListCell prev;

		final Edge edge;
    final int index;
    int node;

    ListCell(int index, Edge edge) {
      this.index = index;
			this.edge = edge;
    }
  }

  static final class CellList {
    public ListCell head;
    public ListCell tail;

    public void append(ListCell cell) {
      cell.prev = null;
      cell.next = null;

      if (tail == null) {
        tail = cell;
        head = cell;
        return;
      }

      tail.next = cell;
      cell.prev = tail;

      tail = cell;
    }

    public void remove(ListCell cell) {
      if (cell != head) {
        // The cell must be in this list. Its own links are left as they are, and append resets
        // them.
        cell.prev.next = cell.next;
      }
      else {
        head = cell.next;
      }
      if (cell != tail) {
        cell.next.prev = cell.prev;
      }
      else {
        tail = cell.prev;
      }
    }		

    public void clear() {
      head = tail = null;
    }
  }

	private static final class IntPair {
		int first;
		int second;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////// Offset methods ///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Adds the pair (o1, s1) to the pair (o2, s2) forming (oresult, sresult).
   */
  private static void addOffsets(int o1, int s1, int o2, int s2, IntPair result) {
    int ps = s1 + s2;
    // A carry leaves bit 31 when both low words have the top bit set, or when either has it and
    // the sum does not. The shift turns that sign bit into 0 or 1. The pair is read as high word o
    // and unsigned low word s, so (0, -1) + (0, 1) gives (1, 0).
    int carry = (s1 & s2) | ((s1 | s2) & ~ps);
	result.first = o1 + o2 + (carry >>> 31);	
	result.second = ps;
  }

  /**
   * Subtracts the pair (o2, s2) from the pair (o1, s1) forming (oresult, sresult).
   */
  private static void subtractOffsets(int o1, int s1, int o2, int s2, IntPair result) {
    int ps = s1 - s2;
    // A borrow occurs when s2 exceeds s1 as unsigned values, and & binds tighter than |. For
    // example, (1, 0) - (0, 1) gives (0, -1), where the low word is read as 2^32 - 1.
    int carry = (~s1 & s2) | ~(s1 ^ s2) & ps;
    result.first = o1 - o2 - (carry >>> 31);
    result.second = ps;
  }

  /**
   * Negates the pair (o, p) and stores it as (oresult, sresult).
   */
  private static void negateOffset(int o, int p, IntPair result) {
    int np = ~p + 1;
    // Negating the low word carries into the high word only when p is 0, because only then are
    // both ~p and ~np all ones. For example, (0, 1) becomes (-1, -1) and (1, 0) becomes (-1, 0).
    int carry = ~p & ~np;
		o = ~o + (carry >>> 31);

	result.first = o;
    result.second = np;
  }
}
