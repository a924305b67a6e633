package app.layout.routing;

import java.util.ArrayList;

import y.util.SeededRandom;

/**
 * Builds a node order by repeatedly placing a node of minimal remaining degree, preferring
 * neighbours of the node just placed.
 */
public class LayerAssigner {
    // current graph to layer...
    protected y.graph.Graph graph;
    // randomized access to nodes...
    protected SeededRandom random;
    // initial seed for pseudo-random number generator...
    protected long randomSeed = 1306737L;
    // compute layering randomized...
    protected boolean randomized;
    // remaining degrees of every node...
    protected int[] inDegrees;
    // flags nodes which are already placed...
    protected boolean[] placed;
    // lists of nodes with unknown layer...
    protected ArrayList pendingNodes;
    // list of sources considered for next layer...
    protected ArrayList sourceNodes;
    // potential candidates for next layer...
    protected ArrayList candidates;

    /**
     *  Receives graph and initialieses assigner for actual layering.
     */
    public void initialize(y.graph.Graph graph) {
	this.graph = graph;
	inDegrees = new int[graph.nodeCount()];
	placed = new boolean[graph.nodeCount()];
	pendingNodes = new ArrayList(graph.nodeCount());
	sourceNodes = new ArrayList(graph.nodeCount());
	candidates = new ArrayList(graph.nodeCount());
	// The generator is recreated from the same seed on every initialize.
	random = new SeededRandom(randomSeed);
    }

    /**
     *  Specifies the behaviour of the layering procedure in case of multipe
     *  source candidates. If randomized is set to true, a random candidate
     *  is picked.
     */
    public void setRandomized(boolean randomized) {
	this.randomized = randomized;
    }

    /**
     *  Computes an order of all nodes and stores it in the given list.
     *
     *  @param result receives the ordered nodes
     */
    public void assignLayers(y.graph.EdgeList2 result) {
	// compute all degrees of nodes..
	computeInDegrees();
	// reset result list...
	result.clear();
	// common phase one...
	pendingNodes.clear();
	// Every node starts pending; the first node is chosen among all of them.
	y.graph.NodeCursor c = graph.nodes();
	while (c.valid()) {
	    pendingNodes.add(c.node());
	    c.next();
	}
	collectMinimalSources(pendingNodes, candidates);
	if (candidates.isEmpty()) {
	    throw new RuntimeException("Graph consists only of directed circles");
	}

	// place initial node...
	placeNode(pendingNodes, candidates, sourceNodes, result);

	// core of the layering algorithm...
	while (!pendingNodes.isEmpty()) {
	    // Neighbours of the last placed node are tried first; only when there are none is the
	    // whole pending list scanned.
	    collectMinimalSources(sourceNodes, candidates);
	    if (candidates.isEmpty()) {
		collectMinimalSources(pendingNodes, candidates);
	    }

	    // not a single candidate after 2nd phase...
	    if (candidates.isEmpty()) {
		throw new RuntimeException("Graph contains a directed circle");
	    }

	    // place next source node...
	    placeNode(pendingNodes, candidates, sourceNodes, result);
	}
    }

    /**
     *  Init all nodes with respect to their degree required for the
     *  topological sorting procedure.
     */
    protected void computeInDegrees() {
	// reset degree values...
	for (int i = 0; i < graph.nodeArraySize(); i++) {
	    inDegrees[i] = 0;
	    placed[i] = false;
	}
	// count both ends of every edge...
	y.graph.EdgeCursor ec = this.graph.edges();
	while (ec.valid()) {
	    y.graph.Edge edge = ec.edge();
	    // Both ends are counted, so this holds the full degree; a self-loop adds 2.
	    inDegrees[edge.target().index()]++;
	    inDegrees[edge.source().index()]++;
	    ec.next();
	}
    }

    /**
     *  Computes the list of nodes with minimal remaining degree.
     *
     *  @param list source node list
     *  @param candidates receives the nodes of the list with minimal degree
     */
    protected void collectMinimalSources(ArrayList list, ArrayList candidates) {
	// An empty list yields no candidates; a non-empty one yields at least one, since every degree
	// is at most Integer.MAX_VALUE. Ties keep list order.
	candidates.clear();

	// init...
	int minDegree = Integer.MAX_VALUE;
	for (int i = 0; i < list.size(); i++) {
	    y.graph.Node node = (y.graph.Node) list.get(i);
	    // found a node with better (=smaller) degree...
	    int degree = inDegrees[node.index()];
	    if (degree < minDegree) {
		minDegree = degree;
		candidates.clear();
	    }
	    if (degree == minDegree) {
		// found a node with minimal degree...
		candidates.add(node);
	    }
	}
    }

    /**
     *  Places node with respect to its topological orering
     */
    public void placeNode(ArrayList pendingNodes, ArrayList candidates, ArrayList sourceNodes, y.graph.EdgeList2 result) {

	// pick a node for current layer...
	y.graph.Node node = null;
	if (randomized) {
	    node = pickNode(candidates);
	} else {
	    // Without randomization the earliest tied node is taken, so the result follows list order.
	    node = (y.graph.Node) candidates.get(0); // peek always first element
	}

	// removde node from list of pending nodes...
	int index = pendingNodes.indexOf(node);
	// Linear search, so placing all n nodes costs O(n^2).
	if (index >= 0) {
	    pendingNodes.remove(index);
	}

	// place node into result list...
	result.add(node);
	sourceNodes.clear();

	// reduce degree of incident nodes...
	placed[node.index()] = true;
	// The node is marked placed before its edges are walked, so a self-loop does not lower its own
	// degree.
	y.graph.EdgeCursor c = node.edges();
	while (c.valid()) {
	    // retrieve neighbor node...
	    y.graph.Node n = c.edge().opposite(node);
	    int i = n.index();
	    // A neighbour joined by several edges is added once per edge and loses one degree per
	    // edge, which also raises its chance in a random pick.
	    if (!placed[i]) {
		// unplaced neighbor is a possible new source...
		inDegrees[i]--;
		sourceNodes.add(n);
	    }
	    c.next();
	}
    }

    /**
     *  Randomly selects a node from list of nodes.
     */
    protected y.graph.Node pickNode(ArrayList list) {
	if (list.size() == 0) {
	    throw new RuntimeException("Given an empty list!");
	}
	return (y.graph.Node) list.get(random.nextInt(list.size()));
    }
}
