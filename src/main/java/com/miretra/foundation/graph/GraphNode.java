/*
 * Holds a payload together with two live edge lists, out and in, which Edge.attach and detach fill
 * and empty; the graph reads edges only from these lists. Keys and names come from the payload
 * through keyOf and the model node's name, so they must match how the graph indexed the node.
 * addEdgeTo is the path that makes edges, through the graph's createEdge, and moveEdgesTo and
 * remove rewire or drop edges by detaching each one.
 */
package com.miretra.foundation.graph;

import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a {@link CollabGraph}: a payload object with its outgoing and incoming edges.
 * Direction 0 gives the outgoing edges, direction 1 the incoming ones.
 */
public class GraphNode extends Node implements com.miretra.foundation.diagram.SelectionItem {

	/** The graph holding this node. */
	public final CollabGraph graph;

	/** The object this node stands for (also data). */
	public final Object payload;

	/** The payload as the data its builder put there (a model node is such data); null for other payloads. */
	public final com.miretra.util.data.DataObject userObject;

	/**
	 * Package-private so Edge and CollabGraph can reach the lists directly; the order of each list
	 * is the order of attaching.
	 */
	final List<Edge> outEdges = new ArrayList<Edge>();
	private String source;
	final List<Edge> inEdges = new ArrayList<Edge>();

	public GraphNode(CollabGraph graph, Object data) {
		super(data);
		this.graph = graph;
		this.payload = data;
		// A payload that is not a DataObject leaves userObject null.
		this.userObject = data instanceof com.miretra.util.data.DataObject ? (com.miretra.util.data.DataObject) data : null;
	}

	public CollabGraph getGraph() {
		return graph;
	}

	/** The key under which the graph finds this node: the key of a model node, else the payload. */
	@Override
	public Object getKey() {
		return CollabGraph.keyOf(data);
	}

	/** The source file the node was read from, or null. */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/** A name for the node: the name of its model node, else the payload as text. */
	public String getName() {
		if (data instanceof HiViewObject) {
			// Other payloads give String.valueOf, so a null payload gives "null".
			return ((HiViewObject) data).getName(true);
		}
		return String.valueOf(data);
	}

	/** The model node this graph node stands for, or null. */
	public HiViewObject getModelNode() {
		return data instanceof HiViewObject ? (HiViewObject) data : null;
	}

	/** As an item selected in a diagram, the node carries its payload (a model node, say). */
	@Override
	public Object getUserObject() {
		return payload;
	}

	/** Edges in the given direction: 0 outgoing, 1 incoming. */
	public EdgeIterator edges(int dir) {
		return new EdgeIterator(edgeList(dir));
	}

	public EdgeIterator getEdges(int dir) {
		return edges(dir);
	}

	public EdgeIterator edgeIterator(int dir) {
		return edges(dir);
	}

	public ArcIterator<Edge> arcIterator(int dir) {
		return edges(dir);
	}

	public List<Edge> getArcs(int dir) {
		return edgeList(dir);
	}

	/** The edge given, when it leaves or enters this node; else null. */
	public Edge find(Edge edge) {
		// Returns the argument itself, not an equal edge found in a list, when either list holds
		// it.
		return outEdges.contains(edge) || inEdges.contains(edge) ? edge : null;
	}

	/** The live list of edges in the given direction. */
	public List<Edge> edgeList(int dir) {
		// Any direction other than 0 gives the in list. The list is live, so changes made to it
		// show up in the node.
		return dir == 0 ? outEdges : inEdges;
	}

	/** The edge of the given type (-1 for any) in the given direction with the lowest index, or null. */
	public Edge getEdge(int dir, int type) {
		for (Edge e : edgeList(dir)) {
			// Returns the first match in list order. For example, type 40 matches an edge whose
			// primary type is 40 even though 40 is outside the mask's range of 0 to 31.
			if (type == -1 || e.getType() == type || e.isType(type)) {
				return e;
			}
		}
		return null;
	}

	public int getEdgeCount(int dir) {
		return edgeList(dir).size();
	}

	/** The edge from this node to the other one, or null. */
	public Edge getEdgeTo(GraphNode other) {
		// Linear in the out-degree; the target is compared by identity.
		for (Edge e : outEdges) {
			if (e.to == other) {
				return e;
			}
		}
		return null;
	}

	/** Returns the edge to the other node, making and attaching it if there is none. */
	public Edge addEdgeTo(GraphNode other) {
		// An existing edge to the same target is reused, so this method never makes a second edge
		// between the same two nodes.
		Edge e = getEdgeTo(other);
		if (e == null) {
			// Both casts require these nodes to be NodeKey instances.
			e = graph.createEdge((NodeKey) this, (NodeKey) other);
			e.attach();
		}
		return e;
	}

	public Edge connectTo(NodeKey other) {
		return addEdgeTo(other);
	}

	@Override
	public Edge addEdge(Node other) {
		return addEdgeTo((GraphNode) other);
	}

	/** The edge from this node to the other one, or null. */
	@Override
	public Edge getEdge(Node other) {
		return getEdgeTo((GraphNode) other);
	}

	/** The arc from this node to the other one, or null. */
	public GraphArc findArc(GraphNode other) {
		return getEdgeTo(other);
	}

	@Override
	public String getFqName() {
		return getName();
	}

	/** Moves every edge of this node to the other node, merging weights and kinds into existing edges. */
	public void moveEdgesTo(GraphNode other) {
		// Copies are walked because detach removes from the list being walked. This node stays in
		// the graph afterwards, with no edges.
		for (Edge e : new ArrayList<Edge>(outEdges)) {
			e.detach();
			// An edge to the other node itself is detached and dropped, so no self-loop results.
			// Every other edge's weight and types are added onto the edge between the new ends,
			// which is made if absent.
			if (e.to != other) {
				Edge n = other.addEdgeTo(e.to);
				n.setWeight(n.getWeight() + e.getWeight());
				n.setTypeMask(n.getTypeMask() | e.getTypeMask());
				// All of the old edge's flag bits are set on the merged edge; none are cleared.
				n.setFlag(e.getFlags(), true);
				// The merged edge takes the old edge's primary type only when it has none of its
				// own.
				if (n.getType() == -1) {
					n.setType(e.getType());
				}
			}
		}
		// Example: moving A into B with X->A of weight 2 and an existing X->B of weight 3 leaves
		// X->B with weight 5 and the union of both type masks.
		for (Edge e : new ArrayList<Edge>(inEdges)) {
			e.detach();
			if (e.from != other) {
				Edge n = e.from.addEdgeTo(other);
				n.setWeight(n.getWeight() + e.getWeight());
				n.setTypeMask(n.getTypeMask() | e.getTypeMask());
				n.setFlag(e.getFlags(), true);
				if (n.getType() == -1) {
					n.setType(e.getType());
				}
			}
		}
	}

	/** Moves the edges of this node to the other node (see {@link #moveEdgesTo(GraphNode)}). */
	public void moveArcsTo(GraphNode other, Object unused) {
		moveEdgesTo(other);
	}

	/** Removes this node and all its edges from the graph. */
	@Override
	public void remove() {
		// Edges are detached before the node leaves the index, so no remaining node's lists still
		// hold an edge of the removed node.
		for (Edge e : new ArrayList<Edge>(outEdges)) {
			e.detach();
		}
		for (Edge e : new ArrayList<Edge>(inEdges)) {
			e.detach();
		}
		graph.removeNode((NodeKey) this);
	}

	public void delete() {
		remove();
	}

	@Override
	public String toString() {
		return getName();
	}
}
