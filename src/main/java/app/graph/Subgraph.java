package app.graph;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;

/**
 * Modelliert einen Teilgraph durch eine Liste von 
 * Knoten und eine Liste von Kanten.
 */
class Subgraph
{
    /** Knoten des Teilgraphen. */
    NodeList nodes = new NodeList();

    /** Kanten des Teilgraphen. */
    EdgeList edges = new EdgeList();

    /** Wurzel des Baumes, wenn <tt>this</tt> ein Baum.*/
    Node root;

    void setRoot(Node root) {
	this.root = root;
    }
    Node getRoot() {
	return root;
    }
    void addNode(Node nd) {
	nodes.append(nd);
    }
    void addEdge(Edge ed) {
	edges.append(ed);
    }

    /**
     * Reinserts all nodes first, then all edges, each in list order.
     */
    void addToGraph(Graph g) {
	NodeCursor nc = nodes.nodes();
	while (nc.ok()) {
	    g.reinsertNode(nc.node());
	    nc.next();}
	
	EdgeCursor ec = edges.edges();
	while (ec.ok()) {
	    g.reinsertEdge(ec.edge());
	    ec.next();}
    
    }

    void removeFromGraph(Graph g) {
	NodeCursor nc = nodes.nodes();
	while (nc.ok()) {
	    g.removeNode(nc.node());
	    nc.next();}
	
	EdgeCursor ec = edges.edges();
	while (ec.ok()) {
	    g.removeEdge(ec.edge());
	    ec.next();}
    }

    /**
     * Maps every subgraph edge with a marked endpoint to this subgraph. Other entries of incident
     * are left as they are.
     */
    void collectIncidentEdges(NodeMap mark, EdgeMap incident) {
	for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
	    Edge e = ec.edge();
	    
	    if (mark.getBool(e.source()) || mark.getBool(e.target()))
		incident.set(e, this);
	}
    }

    boolean isTree() {
	return nodes.size()+1==edges.size();
    }

	EdgeCursor edgeCursor() {
		return edges.edges();
	}
}
